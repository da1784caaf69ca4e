/*
 * Checks output generation on a started window (card images, a whole deck, per-card HTML pages and
 * an index) by reading the files written to the Gen folder. Further tests drive the form editor
 * with synthetic mouse events on the preview panel and with modal dialogs. The last tests check
 * ImagePanel framing and masking, Text2Html layout and Prefs loading without a window.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;

// Génération (J19-J22), éditeur de form et curseur (J23-J24), et les règles de rendu
class GenerationTest extends Essai
{
	String gen(String nom) throws Exception
	{
		// Files.readString decodes the generated file as UTF-8.
		return Files.readString(fx.dir.resolve("Gen").resolve(nom));
	}

	void souris(int type, int x, int y) throws Exception
	{
		ImagePanel img = fx.get("PAimg");
		// Sends one event of the given type straight to the preview panel on the Swing thread,
		// with button 1 and a click count of 1.
		Fixture.edt(() -> img.dispatchEvent(new MouseEvent(img, type, System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1)));
	}

	@Test
	void j19GenereCarte() throws Exception
	{
		fx.start();
		fx.select("LIobjets", 0);
		fx.click("BTGenCarte");
		// The number is padded to four digits and the card name is rewritten as the expected file
		// name shows; the image takes the 400x600 size of the background.
		BufferedImage carte = ImageIO.read(new File(fx.d + "Gen/0007_Orc ALL _x_-y_z.png"));
		assertEquals(400, carte.getWidth());
		assertEquals(600, carte.getHeight());
	}

	@Test
	void j20GenereDeck() throws Exception
	{
		fx.start();
		// The deck's mask option is on, so this click turns it off.
		fx.click("chckbxFondEnMasque");
		fx.select("LIobjets", 0);
		((Table) fx.get("listejdr")).PutTable(3, 1, "absent.png");
		fx.click("BTGenDeck");
		// Pixel 200,170 lies inside the photo zone 50,70-350,270, so it shows whether the second
		// card got a photo.
		assertTrue(new File(fx.d + "Gen/0007_Orc ALL _x_-y_z.png").isFile());
		// photo absente de la carte 8 : le fond bleu, pas la photo rouge de la carte 7
		assertEquals(Color.BLUE.getRGB(), ImageIO.read(new File(fx.d + "Gen/0008_Elfe.png")).getRGB(200, 170));
		// MaJ de la carte 0 après le deck : elle garde ses images, pas celles de la dernière carte
		fx.click("CABTmaj");
		// The deck run must not leave the last card's values in the editor: updating card 0
		// afterwards keeps p1.png.
		assertEquals("p1.png", ((Table) fx.get("listejdr")).GetTable(3, 0));
	}

	@Test
	void j21PagesHtml() throws Exception
	{
		fx.start();
		fx.click("btnHtml");
		// Pages use the card image name with .html, and their images are referenced relative to
		// the Gen folder.
		String page = gen("0007_Orc ALL _x_-y_z.html");
		assertTrue(page.contains("<TD><IMG src=\"./icons/i1.png\" alt=\"icon\"></TD><TD>Orc (*) [x]:y/z<BR>Orc</TD><TD>7</TD>"), page);
		// StatsH A§B§C becomes a one-row table of three cells, StatsV F 3§D 2 a table of two, and
		// description lines are joined with <BR>.
		assertTrue(page.contains("<TD colspan=3><TABLE><TR><TD>A</TD><TD>B</TD><TD>C</TD></TR></TABLE></TD>"), page);
		assertTrue(page.contains("<TD colspan=3><TABLE><TR><TD>F 3</TD><TD>D 2</TD></TR></TABLE></TD>"), page);
		assertTrue(page.contains("<TD colspan=3>Ligne1<BR>Ligne2</TD>"), page);
		assertTrue(page.contains("<TD><IMG src=\"./subicons/i2.png\" alt=\"subicon\"></TD><TD>Bouclier</TD>"), page);
		assertTrue(page.contains("<TD colspan=3>Ref1</TD>"), page);
		assertTrue(gen("0008_Elfe.html").contains("Elfe<BR>Elf"));
		// Referenced images are copied under Gen into photos, icons and subicons.
		for (String f : new String[] {"photos/p1.png", "photos/p2.png", "icons/i2.png", "subicons/i1.png"}) assertTrue(new File(fx.d + "Gen/" + f).isFile(), f);
	}

	@Test
	void j22Index() throws Exception
	{
		fx.start();
		// These three boxes change which columns the index holds; the expected row carries the
		// StatsH value X, the description and the reference.
		fx.click("chckbxH");
		fx.click("chckbxD");
		fx.click("chckbxR");
		fx.click("btnIndex");
		String index = gen("index.html");
		assertTrue(index.contains("<tr><td>8</td><td><IMG src=\"./icons/i2.png\" alt=\"icon\"></td><td><a href=\"./0008_Elfe.png\">Elfe<BR>Elf</a></td>"
			+ "<td><TABLE><TR><TD>X</TD></TR></TABLE></td><td>Desc elfe</td><td>Ref2</td></tr>"), index);
		// Splitting on the row start counts exactly two card rows, one for each LISTE line.
		assertEquals(2, index.split("<tr><td>").length - 1);
		// Photo links, borders and StatsV values such as F 3 must be absent.
		assertFalse(index.contains("./photos/") || index.contains("border=0") || index.contains("F 3"), index);
	}

	@Test
	void j23EditeurForm() throws Exception
	{
		fx.start();
		Forms form = fx.get("form");
		ImagePanel img = fx.get("PAimg");
		fx.click("FOCKmodif");
		JComboBox<?> zones = fx.get("CBzones");
		// Picks the photo zone, then drags from 120,80 to 40,30; the fields get the corners
		// ordered as 40,30 and 120,80.
		Fixture.edt(() -> zones.setSelectedIndex(Forms.LIG_PHOTO));
		souris(MouseEvent.MOUSE_PRESSED, 120, 80);
		souris(MouseEvent.MOUSE_RELEASED, 40, 30);
		String[] champs = {"FOTFx", "FOTFy", "FOTFx2", "FOTFy2"};
		for (int i = 0; i < 4; i++) assertEquals(new String[] {"40", "30", "120", "80"}[i], ((JTextField) fx.get(champs[i])).getText());
		// With 13 cells per zone and photo the third zone, cells 27 to 30 hold its corners, after
		// the zone name in cell 26.
		assertEquals(Arrays.asList("40", "30", "120", "80"), form.table.subList(2 * 13 + 1, 2 * 13 + 5));
		// The edited zone reaches the preview only through FOBTmaj.
		fx.click("FOBTmaj");
		assertArrayEquals(new int[] {40, 30, 120, 80}, new int[] {img.photo_x, img.photo_y, img.photo_x2, img.photo_y2});

		fx.dialogue("FOBTfg", dlg -> {
			Fixture.tous(dlg.getContentPane(), JColorChooser.class).get(0).setColor(Color.RED);
			// The chooser's OK button is looked up by its localised text, so the test holds in any
			// locale.
			Fixture.bouton(dlg.getContentPane(), UIManager.getString("ColorChooser.okText", dlg.getLocale())).doClick();
		});
		fx.dialogue("FOBTft", dlg -> {
			Fixture.tous(dlg.getContentPane(), JList.class).get(0).setSelectedValue("Serif", false);
			Fixture.tous(dlg.getContentPane(), JComboBox.class).get(0).setSelectedIndex(1);
			Fixture.tous(dlg.getContentPane(), JSpinner.class).get(0).setValue(20);
			Fixture.bouton(dlg.getContentPane(), "OK").doClick();
		});
		fx.click("FOCKvisible");
		fx.click("FOCKopaque");
		// After saving and reloading, the photo line must hold the new corners, Serif with style 1
		// and size 20, red as fg, and both flags flipped from the form's true and false.
		fx.dialogue("FOBTSauverForm", Fixture.choisit(new File(fx.d + "Forms/neuf.csv")));
		Forms lu = new Forms();
		lu.RAZ();
		assertEquals(0, lu.Load(fx.d + "Forms/neuf.csv"));
		assertEquals(Arrays.asList("photo", "40", "30", "120", "80", "1", "Serif", "1", "20", "" + Color.RED.getRGB(), "-1", "false", "true"),
			lu.table.subList(2 * 13, 3 * 13));
	}

	@Test
	void j24Curseur() throws Exception
	{
		fx.start();
		souris(MouseEvent.MOUSE_MOVED, 12, 34);
		assertEquals("x=12 y=34", ((JLabel) fx.get("lblcurseur")).getText());
	}

	@Test
	void text2Html() throws Exception
	{
		Jdrdeck f = fx.start();
		// With 3 columns, the values fill column by column into rows of up to three: 1,4,7 then
		// 2,5 then 3,6. One column joins lines with <BR>, and an empty text gives -.
		assertEquals("<TABLE><TR><TD>1</TD><TD>4</TD><TD>7</TD></TR><TR><TD>2</TD><TD>5</TD></TR><TR><TD>3</TD><TD>6</TD></TR></TABLE>",
			f.Text2Html("1\n2\n3\n4\n5\n6\n7", 3));
		assertEquals("a<BR>b", f.Text2Html("a\nb", 1));
		assertEquals("-", f.Text2Html("", 0));
	}

	// Photo 200x100 dans la zone 50,70-350,270 : 300x150 centrée, de y=95 à y=245 ; fond bleu opaque
	@Test
	void imagePanelCadrageEtMasque() throws Exception
	{
		ImagePanel p = new ImagePanel();
		p.Load(ImagePanel.TAB_FORM, fx.d + "Forms/form.csv");
		p.Load(ImagePanel.IMG_FOND, fx.d + "Img/Decks/fond.png");
		p.Load(ImagePanel.IMG_PHOTO, fx.d + "Img/Photos/p1.png");
		// Empties the texts for indexes 0 to 5, so no text covers the sampled pixels.
		for (int t = 0; t <= 5; t++) p.ModifyCard(t, "");
		p.fond_masque = false;
		p.SaveImage(fx.d + "sans.png");
		BufferedImage sans = ImageIO.read(new File(fx.d + "sans.png"));
		// The zone is 300x200 and the photo 2:1, so it scales by 1.5 to 300x150 with 25 px above
		// and below, from y=95 to y=245; that makes 200,100 and 52,240 red, and 200,90 and 200,250
		// blue.
		assertEquals(Color.RED.getRGB(), sans.getRGB(200, 100));
		assertEquals(Color.RED.getRGB(), sans.getRGB(52, 240));
		assertEquals(Color.BLUE.getRGB(), sans.getRGB(200, 90));
		assertEquals(Color.BLUE.getRGB(), sans.getRGB(200, 250));
		p.fond_masque = true;
		p.SaveImage(fx.d + "avec.png");
		// With the mask on, the same photo pixel reads blue.
		assertEquals(Color.BLUE.getRGB(), ImageIO.read(new File(fx.d + "avec.png")).getRGB(200, 100));

		// icônes de sous-liste tronquée puis non décodable : noicon (32x32) à leur place, i1 jaune en 3e
		fx.ecrit("Img/Icones/texte.png", "pas une image");
		// The first 60 bytes of a valid PNG make the truncated file.
		Files.write(fx.dir.resolve("Img/Icones/tronque.png"), Arrays.copyOf(Files.readAllBytes(fx.dir.resolve("Img/Icones/i1.png")), 60));
		Subtable s = new Subtable();
		s.RAZ();
		for (String i : new String[] {"tronque.png", "texte.png", "i1.png"}) s.AddSubline(fx.d + "Img/Icones/" + i, i);
		p.Load(ImagePanel.TAB_SUB1, s, "");
		p.SaveImage(fx.d + "sub.png");
		// Sub1 starts at 10,70 and the two fallback icons take 32 px each, so the third icon
		// begins at y=134 and 12,136 falls inside it.
		assertEquals(Color.YELLOW.getRGB(), ImageIO.read(new File(fx.d + "sub.png")).getRGB(12, 70 + 64 + 2));
	}

	@Test
	void prefsReplisEtAllerRetour() throws Exception
	{
		fx.ecrit("p.prefs", "dirphoto=/absent/", "diricone=" + fx.d, "dirfond=" + fx.d, "dirlistes=" + fx.d + "Listes/", "dirgen=" + fx.d,
			"dirform=" + fx.d + "Forms/", "txtfont=Serif:1:20", "ficlistes=absent.csv", "ficform=form.csv");
		Prefs p = new Prefs();
		p.Load(fx.d + "p.prefs");
		// dirphoto names a missing folder and falls back to fx.d; the missing list file becomes
		// empty, while form.csv exists in dirform and is kept.
		assertEquals(fx.d, p.dirphoto);
		assertEquals("", p.ficlistes);
		assertEquals("form.csv", p.ficform);
		// A save and reload must keep both the replaced and the read values.
		p.Save(fx.d + "q.prefs");
		Prefs q = new Prefs();
		q.Load(fx.d + "q.prefs");
		assertEquals(Arrays.asList(fx.d, fx.d + "Forms/", "Serif:1:20", "form.csv"), Arrays.asList(q.dirphoto, q.dirform, q.txtfont, q.ficform));
	}
}
