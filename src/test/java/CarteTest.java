/*
 * Drives the card editor of a started Jdrdeck window through the Fixture, checking card selection,
 * updates, sub-lists, the output folder and photo browsing against the deck the fixture writes.
 * Table, Subtable and DirAny are then tested directly, without a window. The helpers read widgets
 * by field name through reflection. Essai gives each test a new Fixture, and so a new temporary
 * folder, so edits to the deck file never reach another test.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

// Cartes et sous-listes (J12-J18), et les règles des tables qu'elles utilisent
class CarteTest extends Essai
{
	/**
	 * Returns the text of a named field: buttons, labels and text areas are tried first, and any
	 * other type is cast to JTextField, so a field of another type fails with ClassCastException.
	 */
	String texte(String champ) throws Exception
	{
		Object c = fx.get(champ);
		if (c instanceof AbstractButton) return ((AbstractButton) c).getText();
		if (c instanceof JLabel) return ((JLabel) c).getText();
		if (c instanceof JTextArea) return ((JTextArea) c).getText();
		return ((JTextField) c).getText();
	}

	// Noms affichés par une liste d'icônes
	List<String> noms(String liste) throws Exception
	{
		JList<?> l = fx.get(liste);
		List<String> r = new ArrayList<>();
		// Each model element is cast to ImageIcon, so this only works on lists holding icons; the
		// description is the name the renderer shows.
		for (int i = 0; i < l.getModel().getSize(); i++) r.add(((ImageIcon) l.getModel().getElementAt(i)).getDescription());
		return r;
	}

	Table liste() throws Exception
	{
		return fx.get("listejdr");
	}

	Subtable sublst() throws Exception
	{
		return fx.get("listejdrsub");
	}

	@Test
	void j12SelectionneCarte() throws Exception
	{
		fx.start();
		// select also sends the mouse release that the list listener waits for, so the card fields
		// are filled by the time it returns.
		fx.select("LIobjets", 0);
		// Expected values come from the first LISTE line of deck.csv, where each § in a text cell
		// is read back as a line break.
		assertEquals(Arrays.asList("7", "Orc (*) [x]:y/z", "Orc", "Ref1", "Ligne1\nLigne2", "A\nB\nC", "F 3\nD 2"),
			Arrays.asList(texte("CATFnum"), texte("CATFnom"), texte("CATFname"), texte("CATFref"), texte("CATAdesc"), texte("CATAstatsh"), texte("CATAstatsv")));
		assertEquals(Arrays.asList("fond.png", "p1.png", "i1.png"), Arrays.asList(texte("BTimgfond"), texte("BTphoto"), texte("BTimgicone")));
		assertEquals(Arrays.asList("Epee", "Bouclier"), noms("LIsub1"));
		ImagePanel img = fx.get("PAimg");
		assertEquals("Orc (*) [x]:y/z\nOrc", img.txt_titre);
		assertEquals("7", img.txt_num);
		assertEquals("F 3\nD 2", img.txt_statsv);
		// The photo path is the first INFO folder joined to the card's photo name.
		assertEquals(fx.d + "Img/Photos/p1.png", img.pathphoto);
		// photo absente de la carte 1 : l'aperçu ne garde pas celle de la carte 0
		liste().PutTable(3, 1, "absent.png");
		fx.select("LIobjets", 1);
		assertEquals(fx.d + "Img/Photos/absent.png", img.pathphoto);
	}

	@Test
	void j13MajCarteNouvelIndex() throws Exception
	{
		fx.start();
		fx.select("LIobjets", 1);
		// edt runs the edits on the Swing thread and waits, so the clicks below see the new texts.
		Fixture.edt(() -> {
			((JTextField) fx.get("TFsubtxt")).setText("Anneau");
			((JLabel) fx.get("LBsubico")).setText(fx.d + "Img/Icones/i2.png");
			((JTextField) fx.get("CATFnom")).setText("Elfe noir");
		});
		fx.click("BTsubadd");
		// The second card has no sub-list index in the deck, so the update gives it the next one:
		// 6, one past the 5 used by the first card.
		fx.click("CABTmaj");
		assertEquals("Elfe noir", liste().GetTable(1, 1));
		assertEquals("6", liste().GetTable(7, 1));
		assertEquals("p2.png", liste().GetTable(3, 1));
		// Three sub-lines: Epee and Bouclier under 5, plus Anneau under 6 in row 2, where column 0
		// is the index and column 1 the name.
		assertEquals(3, sublst().nblig);
		assertEquals(Arrays.asList("6", "Anneau"), Arrays.asList(sublst().GetTable(0, 2), sublst().GetTable(1, 2)));
		assertEquals(Arrays.asList("Orc (*) [x]:y/z", "Elfe noir"), noms("LIobjets"));
	}

	@Test
	void j14DirFond() throws Exception
	{
		fx.start();
		// choisit picks the Gen folder in the chooser and approves it; the button then shows the
		// chosen path.
		fx.dialogue("CABTdirtopfond", Fixture.choisit(fx.dir.resolve("Gen").toFile()));
		assertEquals(fx.d + "Gen", texte("CABTdirtopfond"));
		// After the save, a fresh Infotable rereads the deck from disk: the second INFO value is
		// the chosen folder with a trailing separator, while the first still holds the photo
		// folder.
		fx.click("CABTsauvercarte");
		Infotable i = new Infotable();
		i.RAZ();
		i.Load("INFO", fx.d + "Listes/deck.csv");
		assertEquals(fx.d + "Gen/", i.GetTable(0, 1));
		assertEquals(fx.d + "Img/Photos/", i.GetTable(0, 0));
	}

	@Test
	void j15PhotoSuivantePrecedente() throws Exception
	{
		fx.start();
		ImagePanel img = fx.get("PAimg");
		// Next and previous walk the sorted photo folder, which holds p1 and p2; from p2, the last
		// file, next wraps round to p1.
		fx.dialogue("BTphoto", Fixture.choisit(new File(fx.d + "Img/Photos/p2.png")));
		assertEquals(fx.d + "Img/Photos/p2.png", img.pathphoto);
		fx.click("BTnextphoto");
		assertEquals(fx.d + "Img/Photos/p1.png", img.pathphoto);
		assertEquals("p1.png", texte("BTphoto"));
		fx.click("BTprevphoto");
		assertEquals(fx.d + "Img/Photos/p2.png", img.pathphoto);
		assertEquals("p2.png", texte("BTphoto"));
	}

	@Test
	void j16FondEnMasque() throws Exception
	{
		fx.start();
		JCheckBox masque = fx.get("chckbxFondEnMasque");
		// The deck's fourth INFO value is true, so one click clears the box, and selecting a card
		// must pass false to the preview.
		fx.click("chckbxFondEnMasque");
		fx.select("LIobjets", 0);
		assertFalse(((ImagePanel) fx.get("PAimg")).fond_masque);
		fx.click("CABTsauvercarte");
		Infotable i = new Infotable();
		i.RAZ();
		i.Load("INFO", fx.d + "Listes/deck.csv");
		assertEquals("false", i.GetTable(0, 3));
		// The box is checked again before the reload; the reload must set it from the saved false.
		fx.click("chckbxFondEnMasque");
		fx.appel("ChargeListe", fx.d + "Listes", "deck.csv");
		assertFalse(masque.isSelected());
	}

	@Test
	void j17ListeSource() throws Exception
	{
		fx.start();
		JComboBox<?> src = fx.get("COsrc");
		// Choosing a list file in COsrc fills LIsrc with that file's cards, and selecting one
		// copies its name and icon path into the sub-line fields used by BTsubadd.
		Fixture.edt(() -> src.setSelectedItem("deck.csv"));
		assertEquals(Arrays.asList("Orc (*) [x]:y/z", "Elfe"), noms("LIsrc"));
		fx.select("LIsrc", 1);
		assertEquals("Elfe", texte("TFsubtxt"));
		assertEquals(fx.d + "Img/Icones/i2.png", texte("LBsubico"));
	}

	@Test
	void j18SousListe() throws Exception
	{
		fx.start();
		fx.select("LIobjets", 0);
		JList<?> sub = fx.get("LIsub1");
		Fixture.edt(() -> {
			((JTextField) fx.get("TFsubtxt")).setText("Anneau");
			((JLabel) fx.get("LBsubico")).setText(fx.d + "Img/Icones/i1.png");
		});
		fx.click("BTsubadd");
		assertEquals(Arrays.asList("Epee", "Bouclier", "Anneau"), noms("LIsub1"));
		fx.select("LIsub1", 2);
		// Moving the third line up swaps it with the second and keeps the selection on the moved
		// line, so BTsubdown moves that same line back.
		fx.click("BTsubup");
		assertEquals(Arrays.asList("Epee", "Anneau", "Bouclier"), noms("LIsub1"));
		assertEquals(1, sub.getSelectedIndex());
		fx.click("BTsubdown");
		assertEquals(Arrays.asList("Epee", "Bouclier", "Anneau"), noms("LIsub1"));
		// The selection follows the line back down to index 2, so the delete removes Anneau.
		fx.click("BTsubdel");
		assertEquals(Arrays.asList("Epee", "Bouclier"), noms("LIsub1"));
		fx.click("CABTmaj");
		assertEquals(2, sublst().nblig);

		// copie de la carte 0 vers la carte 1, qui reçoit un nouvel index
		fx.click("BTsubSTO");
		fx.select("LIobjets", 1);
		fx.click("BTsubupd");
		assertEquals("6", liste().GetTable(7, 1));
		assertEquals(Arrays.asList("Epee", "Bouclier"), noms("LIsub1"));
		fx.click("CABTmaj");
		// Four lines: the two under 5 for card 0 and their copies under 6; row 3 is the copy of
		// Bouclier.
		assertEquals(4, sublst().nblig);
		assertEquals(Arrays.asList("6", "Bouclier"), Arrays.asList(sublst().GetTable(0, 3), sublst().GetTable(1, 3)));

		// RAZ de la carte 0, puis RAZ sans carte sélectionnée : rien ne change
		fx.select("LIobjets", 0);
		// Resetting card 0 empties its index cell (column 7) and drops its two lines, leaving only
		// the two under 6.
		fx.click("BTsubraz");
		assertEquals("", liste().GetTable(7, 0));
		assertEquals(2, sublst().nblig);
		assertEquals(0, sub.getModel().getSize());
		fx.select("LIobjets", -1);
		fx.click("BTsubraz");
		assertEquals(2, sublst().nblig);
		assertEquals("6", liste().GetTable(7, 1));
	}

	// Prochain index de sous-liste : au-delà du plus grand du fichier, pas du dernier
	@Test
	void chargeListeIndexSuivant() throws Exception
	{
		// Index values 9, empty and 2: the expected next index is 10, one past the largest, where
		// the last line would give 3.
		fx.ecrit("Listes/idx.csv", "LISTE;1;A;;;;;;9;;;", "LISTE;2;B;;;;;;;;;", "LISTE;3;C;;;;;;2;;;");
		fx.start();
		fx.appel("ChargeListe", fx.d + "Listes", "idx.csv");
		assertEquals(10, ((Subtable) fx.get("listesub1")).subidxmax);
	}

	/**
	 * Fills a Table from cells given row by row; nblig is an integer quotient, so cells that do
	 * not fill a whole row are not counted.
	 */
	static Table table(int nbcol, String... cellules)
	{
		Table t = new Table(nbcol, 0);
		for (String c : cellules) t.table.add(c);
		t.nblig = cellules.length / nbcol;
		return t;
	}

	@Test
	void tableSauveCharge() throws Exception
	{
		String fic = fx.d + "t.csv";
		// A line break, a semicolon, a quote and an empty cell test the CSV escaping: on reading
		// back, the semicolon is a comma, the quote is gone and the line break survives.
		Table t = table(4, "a\nb", "x;y", "q\"r", "");
		assertEquals("", t.Save("T1", fic));
		// Append writes a second table under its own tag to the same file, and each Load reads
		// only the lines of its tag.
		table(4, "z", "z", "z", "z").Append("T2", fic);
		Table lu = table(4);
		assertEquals(0, lu.Load("T1", fic));
		assertEquals(Arrays.asList("a\nb", "x,y", "qr", ""), lu.table);
		assertEquals(1, lu.nblig);
		Table lu2 = table(4);
		lu2.Load("T2", fic);
		assertEquals(Arrays.asList("z", "z", "z", "z"), lu2.table);
		// Load returns 1 for a missing file and 0 on success.
		assertEquals(1, table(4).Load("T1", fx.d + "absent.csv"));
	}

	@Test
	void tableDeplacementsEtFiltres()
	{
		Table t = table(2, "a", "1", "b", "2", "c", "3");
		// Moving the first row up and the last row down change nothing, since both are already at
		// the edge.
		t.MoveUpIdx(0);
		t.MoveDownIdx(2);
		assertEquals(Arrays.asList("a", "1", "b", "2", "c", "3"), t.table);
		t.MoveUpIdx(2);
		assertEquals(Arrays.asList("a", "1", "c", "3", "b", "2"), t.table);
		t.MoveDownIdx(1);
		assertEquals(Arrays.asList("a", "1", "b", "2", "c", "3"), t.table);
		t.MoveDownIdx(0);
		assertEquals(Arrays.asList("b", "2", "a", "1", "c", "3"), t.table);
		t.DelIdx(1);
		assertEquals(Arrays.asList("b", "2", "c", "3"), t.table);
		assertEquals(2, t.nblig);
		// Only the rows whose column 1 equals x are appended (d and f, not e); ColnumPurge then
		// removes every row with x in that column.
		t.ColnumAppendTable(1, "x", table(2, "d", "x", "e", "y", "f", "x"));
		assertEquals(Arrays.asList("b", "2", "c", "3", "d", "x", "f", "x"), t.table);
		t.ColnumPurge(1, "x");
		assertEquals(Arrays.asList("b", "2", "c", "3"), t.table);
		assertEquals(2, t.nblig);
		// Copying an empty table leaves this one empty.
		t.Copy(table(2));
		assertEquals(Arrays.asList(), t.table);
		Table c = new Table(11, 0);
		// The last two arguments are expected in COL_STATSV (the tenth) and COL_STATSH (the
		// eleventh).
		c.AddLine("1", "n", "N", "p", "i", "r", "d", "", "f", "V", "H");
		assertEquals(Arrays.asList("H", "V"), Arrays.asList(c.GetTable(Table.COL_STATSH, 0), c.GetTable(Table.COL_STATSV, 0)));
	}

	@Test
	void subtableIndex()
	{
		Subtable s = new Subtable();
		s.RAZ();
		s.subidxmax = 3;
		// Each sub-line takes five cells: index, name, position, an empty cell and the icon path;
		// the index is 0 after RAZ, and positions count up from 0.
		s.AddSubline("i.png", "a");
		s.AddSubline("j.png", "b");
		assertEquals(Arrays.asList("0", "a", "0", "", "i.png", "0", "b", "1", "", "j.png"), s.table);
		// NewSubidx makes subidxmax (3) the selected index, raises the maximum to 4 and rewrites
		// column 0 of both lines; SetSubidx does the same with 7 but leaves the maximum at 4.
		s.NewSubidx();
		assertEquals(Arrays.asList(3, 4, "3", "3"), Arrays.asList(s.subidxsel, s.subidxmax, s.GetTable(0, 0), s.GetTable(0, 1)));
		s.SetSubidx("7");
		assertEquals(Arrays.asList(7, 4, "7", "7"), Arrays.asList(s.subidxsel, s.subidxmax, s.GetTable(0, 0), s.GetTable(0, 1)));
	}

	@Test
	void dirAnyTriEtBoucle() throws Exception
	{
		Path rep = Files.createDirectories(fx.dir.resolve("album/sous"));
		// The files are created out of order, and the sub-folder sous must not appear in the list.
		for (String n : new String[] {"b.png", "a.png", "C.png", "10.png", "9.png"}) Files.createFile(rep.getParent().resolve(n));
		DirAny album = new DirAny();
		album.Open_ficonly(rep.getParent().toString());
		// The order is plain string order: digits come before upper case and upper case before
		// lower case, so 10 precedes 9 and C precedes a.
		assertEquals(Arrays.asList("10.png", "9.png", "C.png", "a.png", "b.png"), album.dirlist);
		assertEquals(4, album.Selectionne("b.png"));
		// From the last file, Suivant wraps to the first and Precedent comes back.
		album.Suivant();
		assertEquals("10.png", album.ficsel);
		album.Precedent();
		assertEquals("b.png", album.ficsel);
		// An unknown name keeps the previous selection and returns its index.
		assertEquals(4, album.Selectionne("absent.png"));
		assertEquals("b.png", album.ficsel);
		// un dossier plus court repart du début : Precedent boucle sur son dernier fichier
		Files.createFile(rep.resolve("z.png"));
		album.Open_ficonly(rep.toString());
		album.Precedent();
		assertEquals("z.png", album.ficsel);
	}
}
