/*
 * Draws list cells whose value is an ImageIcon as that icon beside its description; any other
 * value keeps the superclass label.
 */
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;

// Affiche chaque élément (ImageIcon de Table.ListeIcones) : l'icône et sa description (le nom)
public class IconsRenderer extends DefaultListCellRenderer
{
	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		// The superclass label already carries the selection colours and focus border, so only the
		// icon and text are replaced.
		JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		if (value instanceof ImageIcon)
		{
			ImageIcon icone = (ImageIcon) value;
			label.setIcon(icone);
			label.setText(icone.getDescription());
		}
		return label;
	}
}
