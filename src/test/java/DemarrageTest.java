/*
 * Checks start-up, the menus, the font dialog and list saving on a window built by the Fixture,
 * reading the results from widgets, the prefs file or the saved CSV. Two tests run in a process of
 * their own: enfant starts another JVM with the test class path in a chosen folder and returns the
 * exit code and the merged output. An exit or a start without prefs can then be checked without
 * stopping the test run.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

// Démarrage, menus et sauvegarde (J1-J11)
class DemarrageTest extends Essai
{
	// Lance une classe dans une autre JVM, dans le dossier donné ; rend "code:sortie"
	static String enfant(Path dir, String classe) throws Exception
	{
		// Under Maven Surefire the test class path is in surefire.test.class.path; java.class.path
		// is used when it is unset.
		String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", cp, classe)
			.directory(dir.toFile()).redirectErrorStream(true).start();
		// Reading all output before waiting keeps a full pipe from stalling the child, and the
		// wait is capped at 60 seconds.
		String sortie = new String(p.getInputStream().readAllBytes());
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		return p.exitValue() + ":" + sortie;
	}

	@Test
	@SuppressWarnings({"rawtypes", "unchecked"})
	void j1DemarreAvecPrefs() throws Exception
	{
		fx.start();
		JList liste = fx.get("LIobjets");
		assertEquals(2, liste.getModel().getSize());
		Object item = liste.getModel().getElementAt(0);
		// The cell is drawn by the list's own renderer, so the checks cover its wiring: the text
		// is the icon description and the icon is the model element itself.
		JLabel cellule = (JLabel) liste.getCellRenderer().getListCellRendererComponent(liste, item, 0, false, false);
		assertEquals("Orc (*) [x]:y/z", cellule.getText());
		assertSame(item, cellule.getIcon());
		// 24 is the width of i1.png as the fixture writes it.
		assertEquals(24, ((ImageIcon) item).getIconWidth());
		assertEquals("Liste deck.csv", ((JLabel) fx.get("lblListe")).getText());
		JCheckBox form = fx.get("FOCKmodif");
		assertTrue(form.isEnabled());
		assertEquals("Form form.csv", form.getText());
	}

	@Test
	void j2DemarreSansPrefs() throws Exception
	{
		// An empty folder has no jdrdeck.prefs; the child must exit with code 1 and leave a
		// jdrdeck_amodif.prefs file there.
		Path vide = Files.createTempDirectory("jdrvide");
		assertTrue(enfant(vide, "Jdrdeck").startsWith("1:"));
		assertTrue(Files.exists(vide.resolve("jdrdeck_amodif.prefs")));
	}

	@Test
	void j3ChargeListe() throws Exception
	{
		// One LISTE line, four INFO lines and one SUBLST line; the test expects the second INFO
		// value, the Forms folder, on the output-folder button and false on the mask box.
		fx.ecrit("Listes/autre.csv", "LISTE;3;Nain;Dwarf;;;R;D;;;;", "INFO;" + fx.d + "Gen/", "INFO;" + fx.d + "Forms/", "INFO;" + fx.d + "Listes/", "INFO;false",
			"SUBLST;0;Hache;0;;x.png");
		fx.start();
		fx.dialogue("MEFIcharge", Fixture.choisit(new File(fx.d + "Listes/autre.csv")));
		assertEquals("Liste autre.csv", ((JLabel) fx.get("lblListe")).getText());
		assertEquals(1, ((JList<?>) fx.get("LIobjets")).getModel().getSize());
		assertEquals(fx.d + "Forms/", ((javax.swing.JButton) fx.get("CABTdirtopfond")).getText());
		assertFalse(((JCheckBox) fx.get("chckbxFondEnMasque")).isSelected());
		assertEquals(1, ((Subtable) fx.get("listejdrsub")).nblig);
		// Loading a list stores its file name under ficlistes in the prefs file.
		assertEquals("autre.csv", fx.pref("ficlistes"));
	}

	@Test
	void j4ChargeForm() throws Exception
	{
		fx.form("Forms/form2.csv", "20;30;220;130");
		fx.start();
		fx.dialogue("MEFIform", Fixture.choisit(new File(fx.d + "Forms/form2.csv")));
		ImagePanel img = fx.get("PAimg");
		// The photo zone of form2.csv reaches the preview panel as its four corners.
		assertArrayEquals(new int[] {20, 30, 220, 130}, new int[] {img.photo_x, img.photo_y, img.photo_x2, img.photo_y2});
		assertEquals("Form form2.csv", ((JCheckBox) fx.get("FOCKmodif")).getText());
		assertEquals("form2.csv", fx.pref("ficform"));
	}

	@Test
	void j5Quitte() throws Exception
	{
		// Quitte runs in a child JVM in the fixture folder; exit code 0 and the farewell text are
		// expected.
		String r = enfant(fx.dir, "Quitte");
		assertTrue(r.startsWith("0:"), r);
		assertTrue(r.contains("Au revoir."), r);
	}

	@Test
	void j6FormMinimal() throws Exception
	{
		fx.start();
		fx.dialogue("METPform", Fixture.choisit(new File(fx.d + "Forms/mini.csv")));
		Forms f = new Forms();
		f.RAZ();
		assertEquals(0, f.Load(fx.d + "Forms/mini.csv"));
		assertEquals(10, f.nblig);
		assertEquals("titre", f.GetTable(0, 0));
		assertEquals("Sub1", f.GetTable(0, 9));
	}

	@Test
	void j7ListeMinimale() throws Exception
	{
		fx.start();
		String fic = fx.d + "Listes/mini.csv";
		fx.dialogue("METPliste", Fixture.choisit(new File(fic)));
		Table t = new Table();
		t.RAZ();
		t.Load("LISTE", fic);
		assertEquals(2, t.nblig);
		Infotable i = new Infotable();
		i.RAZ();
		i.Load("INFO", fic);
		// The minimal list points its three folders at Img/Photos, Img/Decks and Img/Icones under
		// the working folder, built with the platform separator.
		assertEquals(fx.d + "Img" + File.separator + "Photos" + File.separator, i.GetTable(0, 0));
		assertEquals(fx.d + "Img" + File.separator + "Decks" + File.separator, i.GetTable(0, 1));
		assertEquals(fx.d + "Img" + File.separator + "Icones" + File.separator, i.GetTable(0, 2));
	}

	@Test
	void j8PoliceUI() throws Exception
	{
		fx.start();
		// The callback runs on the Swing thread while the modal dialog is open: it first expects
		// Monospaced from the prefs, then chooses Serif, style index 1 and size 20.
		fx.dialogue("MEPRfont", dlg -> {
			assertEquals("Monospaced", Fixture.tous(dlg.getContentPane(), JList.class).get(0).getSelectedValue());
			Fixture.tous(dlg.getContentPane(), JList.class).get(0).setSelectedValue("Serif", false);
			Fixture.tous(dlg.getContentPane(), JComboBox.class).get(0).setSelectedIndex(1);
			Fixture.tous(dlg.getContentPane(), JSpinner.class).get(0).setValue(20);
			Fixture.bouton(dlg.getContentPane(), "OK").doClick();
		});
		// The font is saved as name:style:size.
		assertEquals("Serif:1:20", fx.pref("txtfont"));
		// Cancel must leave the prefs file unchanged byte for byte.
		byte[] avant = Files.readAllBytes(fx.dir.resolve("jdrdeck.prefs"));
		fx.dialogue("MEPRfont", dlg -> {
			Fixture.tous(dlg.getContentPane(), JSpinner.class).get(0).setValue(30);
			Fixture.bouton(dlg.getContentPane(), "Annuler").doClick();
		});
		assertArrayEquals(avant, Files.readAllBytes(fx.dir.resolve("jdrdeck.prefs")));
	}

	@Test
	void j9PleinEcran() throws Exception
	{
		JFrame f = fx.start();
		fx.click("MEPRfullscreen");
		// Polls up to 100 times every 50 ms, since the window state may change only after the
		// click returns.
		for (int i = 0; i < 100 && f.getExtendedState() != JFrame.MAXIMIZED_BOTH; i++) Thread.sleep(50);
		assertEquals(JFrame.MAXIMIZED_BOTH, f.getExtendedState());
		fx.click("MEPRfullscreen");
		for (int i = 0; i < 100 && f.getExtendedState() != JFrame.NORMAL; i++) Thread.sleep(50);
		assertEquals(JFrame.NORMAL, f.getExtendedState());
	}

	@Test
	void j10SauveListe() throws Exception
	{
		fx.start();
		fx.select("LIobjets", 0);
		Fixture.edt(() -> {
			((JTextField) fx.get("CATFnom")).setText("Orc;\"grand\"");
			((JTextArea) fx.get("CATAdesc")).setText("a\nb");
		});
		fx.click("CABTmaj");
		fx.click("MEFISauveListe");
		String fic = fx.d + "Listes/deck.csv";
		Table t = new Table();
		t.RAZ();
		t.Load("LISTE", fic);
		assertEquals(2, t.nblig);
		assertEquals("Orc,grand", t.GetTable(1, 0));
		assertEquals("a\nb", t.GetTable(6, 0));
		// Card 0 keeps its sub-list index 5 after the update.
		assertEquals("5", t.GetTable(7, 0));
		Infotable i = new Infotable();
		i.RAZ();
		i.Load("INFO", fic);
		// The save writes back all four INFO lines and both SUBLST lines.
		assertEquals(4, i.nblig);
		assertEquals(fx.d + "Img/Decks/", i.GetTable(0, 1));
		assertEquals("true", i.GetTable(0, 3));
		Subtable s = new Subtable();
		s.RAZ();
		s.Load("SUBLST", fic);
		assertEquals(2, s.nblig);
		assertEquals("Bouclier", s.GetTable(1, 1));
	}

	@Test
	void j11APropos() throws Exception
	{
		fx.start();
		fx.click("MEHEabout");
		JDialog about = fx.get("aboutwin");
		assertTrue(about.isShowing());
		// A window-closing event acts like the title-bar close: the dialog must hide while the
		// main frame stays displayable.
		Fixture.edt(() -> about.dispatchEvent(new WindowEvent(about, WindowEvent.WINDOW_CLOSING)));
		assertFalse(about.isVisible());
		assertTrue(fx.frame.isDisplayable());
	}
}
