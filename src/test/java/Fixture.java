/*
 * Prepares a temporary working folder with small solid-colour PNGs, a deck list, a form and a
 * prefs file, then starts the Jdrdeck window with user.dir pointing there. Tests reach the
 * window's private fields and methods by reflection through get and appel, and drive it on the
 * Swing thread through edt. dialogue handles modal dialogs: it posts the click, polls from the
 * test thread for a showing JDialog, acts on it, then waits for it to close and for queued events
 * to finish.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.SwingUtilities;

// Banc d'essai commun : dossier temporaire (images, liste, form, prefs) et fenêtre Jdrdeck
class Fixture
{
	interface Action { void run() throws Exception; }

	final Path dir;
	final String d; // dossier avec séparateur final
	/**
	 * Null until start; close checks for that.
	 */
	Jdrdeck frame;

	Fixture() throws Exception
	{
		// parenthèses et espace dans le chemin, comme dans un dossier ordinaire
		dir = Files.createTempDirectory("jdrdeck (v2)");
		d = dir + File.separator;
		for (String sous : new String[] {"Img/Photos", "Img/Icones", "Img/Decks", "Listes", "Forms", "Gen"}) Files.createDirectories(dir.resolve(sous));
		png("Img/Decks/fond.png", 400, 600, Color.BLUE);
		png("Img/Photos/p1.png", 200, 100, Color.RED);
		png("Img/Photos/p2.png", 100, 100, Color.GREEN);
		png("Img/Icones/i1.png", 24, 24, Color.YELLOW);
		png("Img/Icones/i2.png", 24, 24, Color.CYAN);
		// Three sections, each opened by a # line and a HEAD line; § stands for a line break in
		// text cells, and the first card has sub-list index 5 while the second has none.
		ecrit("Listes/deck.csv",
			"# LISTE - V4.1",
			"HEAD;Num;NomFR;NameUS;Photo;Icone;Ref;Desc;Subidx;Fond;StatsH;StatsV",
			"LISTE;7;Orc (*) [x]:y/z;Orc;p1.png;i1.png;Ref1;Ligne1§Ligne2;5;fond.png;A§B§C;F 3§D 2",
			"LISTE;8;Elfe;Elf;p2.png;i2.png;Ref2;Desc elfe;;fond.png;X;Y",
			"# INFO - V4.1", "HEAD;Dir",
			"INFO;" + d + "Img/Photos/", "INFO;" + d + "Img/Decks/", "INFO;" + d + "Img/Icones/", "INFO;true",
			"# SUBLST - V4.1", "HEAD;SubIdx;Nom;Num;X;Icone",
			"SUBLST;5;Epee;0;;" + d + "Img/Icones/i1.png",
			"SUBLST;5;Bouclier;1;;" + d + "Img/Icones/i2.png");
		// Photo zone 50,70 to 350,270, which the framing test relies on.
		form("Forms/form.csv", "50;70;350;270");
		// Set before the prefs are written and again in start, so code that resolves paths from
		// user.dir sees this folder.
		System.setProperty("user.dir", dir.toString());
		Prefs prefs = new Prefs();
		prefs.txtfont = "Monospaced:0:14";
		prefs.ficlistes = "deck.csv";
		prefs.ficform = "form.csv";
		prefs.Save(d + "jdrdeck.prefs");
	}

	void png(String nom, int w, int h, Color c) throws Exception
	{
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		// Every pixel has one colour, so a test can sample a single pixel to tell which image was
		// drawn.
		for (int x = 0; x < w; x++) for (int y = 0; y < h; y++) img.setRGB(x, y, c.getRGB());
		ImageIO.write(img, "png", dir.resolve(nom).toFile());
	}

	void ecrit(String nom, String... lignes) throws Exception
	{
		// Writes each line in UTF-8 followed by a line separator, replacing any existing file.
		Files.write(dir.resolve(nom), Arrays.asList(lignes), StandardCharsets.UTF_8);
	}

	// Form de 10 zones sur un fond 400x600 ; photo donne la zone photo "x;y;x2;y2"
	void form(String nom, String photo) throws Exception
	{
		// Shared tail of a zone line: font name, style, size, the fg and bg colours as integers,
		// and the visible and opaque flags.
		String fin = ";Serif;0;12;-16777216;-1;true;true";
		// Zones in the order titre, fond, photo, icone, num, desc, ref, statsv, statsh, Sub1, with
		// 13 cells per line, so the photo line starts at cell 26 of the form table.
		ecrit(nom, "# FORM - V2.0", "HEAD;zone;x;y;x2;y2;ncol;ftname;ftstyle;ftsize;fg;bg;visible;opaque",
			"FORM;titre;10;10;390;60;1" + fin, "FORM;fond;0;0;400;600;1;Serif;0;12;-16777216;-1;true;false",
			"FORM;photo;" + photo + ";1;Serif;0;12;-16777216;-1;true;false", "FORM;icone;340;10;390;60;1" + fin,
			"FORM;num;10;540;60;590;1" + fin, "FORM;desc;10;300;390;400;1" + fin, "FORM;ref;100;550;390;590;1" + fin,
			"FORM;statsv;10;410;190;530;2" + fin, "FORM;statsh;200;410;390;530;3" + fin, "FORM;Sub1;10;70;48;290;1" + fin);
	}

	// Construit la fenêtre comme main : sur le fil Swing, puis visible
	Jdrdeck start() throws Exception
	{
		System.setProperty("user.dir", dir.toString());
		// Building and showing happen in one edt call, so start returns only once the frame is
		// visible.
		edt(() -> { frame = new Jdrdeck(); frame.setVisible(true); });
		return frame;
	}

	void close() throws Exception
	{
		// Runs on the Swing thread; when a test never started a window, frame stays null and
		// nothing is disposed.
		edt(() -> { if (frame != null) frame.dispose(); });
	}

	static void edt(Action a) throws Exception
	{
		try
		{
			SwingUtilities.invokeAndWait(() -> {
				// Checked exceptions are wrapped to cross the Runnable, and invokeAndWait wraps
				// them again; the AssertionError keeps the thrown exception in its cause chain.
				try { a.run(); } catch (Exception e) { throw new RuntimeException(e); }
			});
		}
		catch (InvocationTargetException e)
		{
			throw new AssertionError(e.getCause());
		}
	}

	@SuppressWarnings("unchecked")
	<T> T get(String nom) throws Exception
	{
		// getDeclaredField sees only fields declared in Jdrdeck itself; the cast to T is
		// unchecked, so a wrong type fails at the caller.
		Field f = Jdrdeck.class.getDeclaredField(nom);
		f.setAccessible(true);
		return (T) f.get(frame);
	}

	Object appel(String nom, Object... args) throws Exception
	{
		// Methods are matched on name and argument count only; the first match found is invoked on
		// the Swing thread, and its result comes back through a one-cell array.
		for (Method m : Jdrdeck.class.getDeclaredMethods()) if (m.getName().equals(nom) && m.getParameterCount() == args.length)
		{
			m.setAccessible(true);
			Object[] r = new Object[1];
			edt(() -> r[0] = m.invoke(frame, args));
			return r[0];
		}
		throw new NoSuchMethodException(nom);
	}

	void click(String nom) throws Exception
	{
		AbstractButton b = get(nom);
		// doClick runs on the Swing thread, so the button's listeners have run when click returns.
		edt(b::doClick);
	}

	// Sélection dans une liste puis le relâchement de souris qu'attend son écouteur
	void select(String nom, int idx) throws Exception
	{
		JList<?> l = get(nom);
		edt(() -> {
			// An index below zero clears the selection instead, for tests that need no selected
			// card.
			if (idx < 0) l.clearSelection(); else l.setSelectedIndex(idx);
			// A synthetic release at 2,2 with one click of button 1.
			l.dispatchEvent(new MouseEvent(l, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 2, 2, 1, false, MouseEvent.BUTTON1));
		});
	}

	// Clique un bouton qui ouvre un dialogue modal, agit sur le dialogue, puis attend la fin du clic
	void dialogue(String bouton, Dialogue action) throws Exception
	{
		AbstractButton b = get(bouton);
		// invokeLater, not edt: doClick blocks while the modal dialog is open, so waiting for it
		// here would hang.
		SwingUtilities.invokeLater(b::doClick);
		JDialog dlg = null;
		for (int i = 0; i < 200 && dlg == null; i++)
		{
			// Polls every 50 ms for up to 200 tries; if several dialogs show, the last one in
			// Window.getWindows order is taken.
			for (Window w : Window.getWindows()) if (w instanceof JDialog && w.isShowing()) dlg = (JDialog) w;
			if (dlg == null) Thread.sleep(50);
		}
		if (dlg == null) throw new AssertionError("pas de dialogue pour " + bouton);
		JDialog fdlg = dlg;
		edt(() -> action.run(fdlg));
		// Waits up to 200 times 20 ms for the dialog to close.
		for (int i = 0; i < 200 && dlg.isShowing(); i++) Thread.sleep(20);
		// Each empty edt call returns only after the events queued before it have run, so the work
		// that follows the dialog is done before the test reads results.
		edt(() -> {});
		edt(() -> {});
	}

	interface Dialogue { void run(JDialog dlg) throws Exception; }

	// Choisit un fichier (ou un dossier) dans le JFileChooser du dialogue et valide
	static Dialogue choisit(File f)
	{
		return dlg -> {
			// Takes the first JFileChooser in the dialog; approveSelection accepts the set file as
			// if the approve button were pressed.
			JFileChooser fc = tous(dlg.getContentPane(), JFileChooser.class).get(0);
			fc.setSelectedFile(f);
			fc.approveSelection();
		};
	}

	String pref(String cle) throws Exception
	{
		Properties p = new Properties();
		// Reads what was saved to disk as Java Properties, not the window's in-memory state.
		try (FileInputStream in = new FileInputStream(d + "jdrdeck.prefs")) { p.load(in); }
		return p.getProperty(cle);
	}

	// Composants d'un type donné dans un conteneur
	static <T> List<T> tous(Container c, Class<T> type)
	{
		List<T> r = new ArrayList<>();
		for (Component k : c.getComponents())
		{
			if (type.isInstance(k)) r.add(type.cast(k));
			// Recurses into every container, matched ones included, so nested components are found
			// depth first.
			if (k instanceof Container) r.addAll(tous((Container) k, type));
		}
		return r;
	}

	static AbstractButton bouton(Container c, String texte)
	{
		// The text must match exactly; the first match in depth-first order is returned.
		for (AbstractButton b : tous(c, AbstractButton.class)) if (texte.equals(b.getText())) return b;
		throw new AssertionError("pas de bouton " + texte);
	}
}
