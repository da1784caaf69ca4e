/*
 * Renders a card as a Swing panel by stacking a background image, a photo, an icon, an icon list
 * and several text blocks, each placed in its own rectangle described by public per-element
 * fields. Layout, fonts, colours and visibility come from a Forms table: either one passed to
 * ModifyForm, or the panel's own table, which Load fills when given TAB_FORM. Texts come from
 * ModifyCard, and images and the icon list come from the two Load overloads. paintComponent reads
 * all of this shared state and hands the work to drawSubBox, drawTextBox and drawTextCircle, and
 * SaveImage reuses paintComponent to write a PNG. Nothing is drawn until a background image has
 * been loaded, and none of the setters repaint by themselves.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.AttributedString;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

public class ImagePanel extends JPanel {

    /**
     * Path last passed to Load for the background; it is stored even when reading that file fails.
     * fond holds the decoded image or null, and paintComponent draws nothing at all while it is
     * null.
     */
    public String pathfond = "";
    private BufferedImage fond;

    /**
     * Path and image of the photo; a null photo only skips the photo step in paintComponent.
     */
    public String pathphoto = "";
    private BufferedImage photo;

    /**
     * Path and image of the icon; a null icon only skips the icon step in paintComponent.
     */
    public String pathicone = "";
    private BufferedImage icone;

    /**
     * Form table owned by this panel; Load with TAB_FORM refills it from a file and then copies
     * its values into the element fields below.
     */
    private Forms form = new Forms();

    /**
     * Parallel lists for the icon list: entry i of subtxt1 is drawn beside entry i of subico1.
     * Load(int, Subtable, String) clears and refills both in the same loop, so they keep the same
     * length.
     */
    private ArrayList<String> subtxt1 = new ArrayList<String>();
    private ArrayList<BufferedImage> subico1 = new ArrayList<BufferedImage>();

    /**
     * Selectors for Load(int, String). Their values overlap the TXT_ constants, so a number means
     * an image or a text only through the method it is passed to.
     */
    public static final int IMG_FOND = 0;
    public static final int IMG_PHOTO = 1;
    public static final int IMG_ICONE = 2;

    /**
     * Passed to Load(int, String), this value reads a form file instead of an image.
     */
    public static final int TAB_FORM = 3;

    /**
     * The only selector handled by Load(int, Subtable, String); any other value leaves the icon
     * list empty.
     */
    public static final int TAB_SUB1 = 4;

    /**
     * Selectors for ModifyCard; an unknown value matches no case and changes nothing.
     */
    public static final int TXT_NUM = 0;
    public static final int TXT_TITRE = 1;
    public static final int TXT_REF = 2;
    public static final int TXT_DESC = 3;

    /**
     * Texts drawn by paintComponent. They start null, and the draw methods call isEmpty on them,
     * so each one must be set through ModifyCard before its element is made visible.
     */
    public String txt_titre, txt_num, txt_ref, txt_desc;

    public static final int TXT_STATV = 4;
    public static final int TXT_STATH = 5;

    public String txt_statsv, txt_statsh;

    /**
     * Each element below has the same group of fields: a box from (x, y) to (x2, y2) whose width
     * and height are x2 - x and y2 - y, a column count that splits the box width into equal
     * columns, a font, text and fill colours, a visibility flag, and an opaque flag that fills the
     * box with the fill colour and draws a black frame. ModifyForm and Load with TAB_FORM
     * overwrite all of them.
     */
    public boolean titre_visible = false;
    public boolean titre_opaque = false;
    public int titre_x = 0;
    public int titre_y = 0;
    public int titre_x2 = 0;
    public int titre_y2 = 0;
    public int titre_ncols = 1;
    public Font titre_ft;
    public Color titre_fg;
    public Color titre_bg;

    public boolean fond_visible = false;
    public boolean fond_opaque = false;
    /**
     * Chooses whether the background is painted before the photo (false) or after it (true); when
     * true, only transparent areas of the background let the photo show through. Neither
     * ModifyForm nor Load assigns it, so it stays true unless set directly.
     */
    public boolean fond_masque = true;
    public int fond_x = 0;
    public int fond_y = 0;
    public int fond_x2 = 0;
    public int fond_y2 = 0;
    public Font fond_ft;
    public Color fond_fg;
    public Color fond_bg;

    public boolean photo_visible = false;
    public boolean photo_opaque = false;
    public int photo_x = 0;
    public int photo_y = 0;
    public int photo_x2 = 0;
    public int photo_y2 = 0;
    public Font photo_ft;
    public Color photo_fg;
    public Color photo_bg;

    public boolean icone_visible = false;
    public boolean icone_opaque = false;
    public int icone_x = 0;
    public int icone_y = 0;
    public int icone_x2 = 0;
    public int icone_y2 = 0;
    public Font icone_ft;
    public Color icone_fg;
    public Color icone_bg;

    public boolean num_visible = false;
    public boolean num_opaque = false;
    public int num_x = 0;
    public int num_y = 0;
    public int num_x2 = 0;
    public int num_y2 = 0;
    public int num_ncols = 1;
    public Font num_ft;
    public Color num_fg;
    public Color num_bg;

    public boolean desc_visible = false;
    public boolean desc_opaque = false;
    public int desc_x = 0;
    public int desc_y = 0;
    public int desc_x2 = 0;
    public int desc_y2 = 0;
    public int desc_ncols = 1;
    public Font desc_ft;
    public Color desc_fg;
    public Color desc_bg;

    public boolean ref_visible = false;
    public boolean ref_opaque = false;
    public int ref_x = 0;
    public int ref_y = 0;
    public int ref_x2 = 0;
    public int ref_y2 = 0;
    public int ref_ncols = 1;
    public Font ref_ft;
    public Color ref_fg;
    public Color ref_bg;

    public boolean statsv_visible = false;
    public boolean statsv_opaque = false;
    public int statsv_x = 0;
    public int statsv_y = 0;
    public int statsv_x2 = 0;
    public int statsv_y2 = 0;
    public int statsv_ncols = 1;
    public Font statsv_ft;
    public Color statsv_fg;
    public Color statsv_bg;

    public boolean statsh_visible = false;
    public boolean statsh_opaque = false;
    public int statsh_x = 0;
    public int statsh_y = 0;
    public int statsh_x2 = 0;
    public int statsh_y2 = 0;
    public int statsh_ncols = 1;
    public Font statsh_ft;
    public Color statsh_fg;
    public Color statsh_bg;

    public boolean sub1_visible = false;
    public boolean sub1_opaque = false;
    public int sub1_x = 0;
    public int sub1_y = 0;
    public int sub1_x2 = 0;
    public int sub1_y2 = 0;
    public int sub1_ncols = 1;
    public Font sub1_ft;
    public Color sub1_fg;
    public Color sub1_bg;

    /**
     * Paints the layers in a fixed order, so later ones cover earlier ones: the background when it
     * sits underneath, the photo fill, the photo, the background when it sits on top, the icon,
     * the icon list, then the title, description, reference, number circle and the two stats
     * boxes. Images are drawn with a null observer, so they must be fully decoded, as ImageIO.read
     * returns them.
     */
    @Override
    public void paintComponent(Graphics g) {

        // With no background image the method returns before even super.paintComponent, so the
        // panel is not cleared and nothing else is drawn, not even visible text.
        if (fond == null) {
            return;
        }

        // Lets JPanel fill the area with its background colour before the layers are drawn.
        super.paintComponent(g);

        // The background is stretched to its box and drawn first when fond_masque is false. The
        // source rectangle is the whole image, so the image is scaled, not cropped.
        if (!fond_masque && fond_visible && fond != null) {
            g.drawImage(fond, fond_x, fond_y, fond_x2, fond_y2, 0, 0, fond.getWidth(), fond.getHeight(), null);
        }

        // BG PHOTO 
        if (photo_visible && photo_opaque) {
            // The photo's backing box is filled before the photo so that the photo lies on top of
            // it.
            int wcp = photo_x2 - photo_x;
            int hcp = photo_y2 - photo_y;
            Graphics2D g2d = (Graphics2D) g;
            g2d.setPaint(photo_bg);
            // Rectangle
            g2d.fill(new Rectangle2D.Double(photo_x, photo_y, wcp, hcp));
            // Cadre
            g2d.setPaint(Color.BLACK);
            g2d.draw(new Rectangle2D.Double(photo_x, photo_y, wcp, hcp));
        }

        // PHOTO 
        if (photo_visible && photo != null) {
            int w = photo.getWidth();
            int h = photo.getHeight();
            // Scale to fit: taking the smaller of the two ratios keeps the aspect ratio and the
            // whole photo inside the box, and the leftover space is split equally on both sides.
            // For a 200x100 box and a 400x100 photo, scalex is 0.5 and scaley is 1.0, so scale is
            // 0.5, the photo is drawn 200x50 and y1 is photo_y + 25.
            double scalex = 1.0 * (photo_x2 - photo_x) / w;
            double scaley = 1.0 * (photo_y2 - photo_y) / h;
            double scale = (scalex > scaley) ? scaley : scalex;
            double x1 = photo_x + 0.5 * ((photo_x2 - photo_x) - w * scale);
            double y1 = photo_y + 0.5 * ((photo_y2 - photo_y) - h * scale);
            double x2 = x1 + w * scale;
            double y2 = y1 + h * scale;
            // The corners are truncated to int, so the drawn size can be one pixel short of the
            // exact scaled size.
            g.drawImage(photo, (int) x1, (int) y1, (int) x2, (int) y2, 0, 0, photo.getWidth(), photo.getHeight(), null);
        }

        // The same stretched background is drawn over the photo when fond_masque is true.
        if (fond_masque && fond_visible && fond != null) {
            g.drawImage(fond, fond_x, fond_y, fond_x2, fond_y2, 0, 0, fond.getWidth(), fond.getHeight(), null);
        }

        // The icon uses the same fit-and-centre scaling as the photo, computed against its own
        // box.
        if (icone_visible && icone != null) {
            int w = icone.getWidth();
            int h = icone.getHeight();
            double scalex = 1.0 * (icone_x2 - icone_x) / w;
            double scaley = 1.0 * (icone_y2 - icone_y) / h;
            double scale = (scalex > scaley) ? scaley : scalex;
            double x1 = icone_x + 0.5 * ((icone_x2 - icone_x) - w * scale);
            double y1 = icone_y + 0.5 * ((icone_y2 - icone_y) - h * scale);
            double x2 = x1 + w * scale;
            double y2 = y1 + h * scale;
            g.drawImage(icone, (int) x1, (int) y1, (int) x2, (int) y2, 0, 0, icone.getWidth(), icone.getHeight(), null);
        }

        // Swing component graphics and BufferedImage.createGraphics both give a Graphics2D, which
        // the helper methods need for fill, draw and text layout.
        Graphics2D g2d = (Graphics2D) g;

        // The icon list is drawn before the text boxes, so any text box overlapping it covers it.
        if (sub1_visible) {
            drawSubBox(g2d, sub1_x, sub1_y, sub1_x2, sub1_y2, sub1_ncols, subtxt1, subico1, sub1_opaque, sub1_fg, sub1_bg, sub1_ft);
        }

        if (titre_visible) {
            drawTextBox(g2d, titre_x, titre_y, titre_x2, titre_y2, titre_ncols, txt_titre, titre_opaque, titre_fg, titre_bg, titre_ft);
        }

        if (desc_visible) {
            drawTextBox(g2d, desc_x, desc_y, desc_x2, desc_y2, desc_ncols, txt_desc, desc_opaque, desc_fg, desc_bg, desc_ft);
        }

        if (ref_visible) {
            drawTextBox(g2d, ref_x, ref_y, ref_x2, ref_y2, ref_ncols, txt_ref, ref_opaque, ref_fg, ref_bg, ref_ft);
        }

        // The number is drawn inside an ellipse and shows only its first line; num_ncols plays no
        // part here.
        if (num_visible) {
            drawTextCircle(g2d, num_x, num_y, num_x2, num_y2, txt_num, num_opaque, num_fg, num_bg, num_ft);
        }

        if (statsh_visible) {
            drawTextBox(g2d, statsh_x, statsh_y, statsh_x2, statsh_y2, statsh_ncols, txt_statsh, statsh_opaque, statsh_fg, statsh_bg, statsh_ft);
        }

        if (statsv_visible) {
            drawTextBox(g2d, statsv_x, statsv_y, statsv_x2, statsv_y2, statsv_ncols, txt_statsv, statsv_opaque, statsv_fg, statsv_bg, statsv_ft);
        }

    }

    /**
     * Lays the icons out top to bottom in columns. Each icon is drawn at its natural size, its
     * label sits to its right at the icon's mid height, and the next icon goes directly below.
     * Once the running y passes y2, the next item starts a new column dx = box width / ncols to
     * the right. With y1 = 0, y2 = 100 and 40-pixel icons, items start at y 0, 40 and 80; y then
     * becomes 120, so the fourth item starts a new column at y 0. ncols must be non-zero or the
     * division throws ArithmeticException.
     */
    void drawSubBox(Graphics2D g, int x1, int y1, int x2, int y2, int ncols, ArrayList<String> subtxt, ArrayList<BufferedImage> subico, boolean opaque, Color fg, Color bg, Font ft) {
        // Nothing is drawn, not even the backing box, when there are no icons. Labels are read by
        // the same index, so the label list must be at least as long as the icon list.
        if (subico.isEmpty()) {
            return;
        }
        int wc = x2 - x1;
        int hc = y2 - y1;

        if (opaque) {
            g.setPaint(bg);
            // Rectangle
            g.fill(new Rectangle2D.Double(x1, y1, wc, hc));
            // Cadre
            g.setPaint(Color.BLACK);
            g.draw(new Rectangle2D.Double(x1, y1, wc, hc));
        }

        // The font and paint set here apply to every label drawn by drawString in the loop.
        g.setFont(ft);
        g.setPaint(fg);
        int x = x1;
        int y = y1;
        int dx = (x2 - x1) / ncols;
        int w = 0;
        int h = 0;
        BufferedImage tmpico;

        for (int i = 0; i < subico.size(); i++) {
            tmpico = subico.get(i);
            w = tmpico.getWidth();
            h = tmpico.getHeight();
            g.drawImage(tmpico, x, y, x + w, y + h, 0, 0, w, h, null);
            // drawString takes a baseline, so the label's baseline sits at the icon's middle and
            // the text rises above it; x + w + 1 leaves a one-pixel gap after the icon.
            g.drawString(subtxt.get(i), x + w + 1, y + h / 2);
            y += h;
            if (y > y2) {
                y = y1;
                x += dx;
            }
        }

    }

    // Dessin d'un bloc de texte
    void drawTextBox(Graphics2D g, int x1, int y1, int x2, int y2, int ncols, String paragraph, boolean opaque, Color fg, Color bg, Font ft) {
        // Returns before the box is drawn, so an empty text leaves no fill or frame; a null text
        // throws NullPointerException here.
        if (paragraph.isEmpty()) {
            return;
        }
        int w = x2 - x1;
        int h = y2 - y1;

        if (opaque) {
            g.setPaint(bg);
            // Rectangle
            g.fill(new Rectangle2D.Double(x1, y1, w, h));
            // Cadre
            g.setPaint(Color.BLACK);
            g.draw(new Rectangle2D.Double(x1, y1, w, h));
        }

        // Création de l'AttributedString à partir de la chaîne paragraph
        AttributedString as = new AttributedString(paragraph);
        // The font and colour are attributes of the whole string, so TextLayout.draw uses them
        // whatever the Graphics2D's current font and paint are.
        as.addAttribute(TextAttribute.FONT, ft);
        as.addAttribute(TextAttribute.FOREGROUND, fg);
        // LineBreakMeasurer extrait les différentes lignes de texte de l'AttributedString
        LineBreakMeasurer linebreaker = new LineBreakMeasurer(as.getIterator(), g.getFontRenderContext());

        // Coordonnées et limites du texte dans le bloc
        int y = 0;
        int x = 0;
        // Column width is the box width split by ncols; for example, 300 wide with 3 columns gives
        // a dx of 100, and an ncols of 0 throws ArithmeticException. Lines are still broken to the
        // full width w, not to dx.
        int dx = w / ncols;
        // Extraction et affichage ligne par ligne
        while (linebreaker.getPosition() < paragraph.length()) {
            // Extraction
            // Fin de la ligne qui tient dans la largeur w
            int next = linebreaker.nextOffset(w);
            int limit = next;
            // The newline search starts one character past the current position, so a newline at
            // the current position, the one that ended the previous line, does not end the new
            // line at once. When no newline follows, nextnl is -1 and the measured break is kept.
            int nextnl = paragraph.indexOf('\n', linebreaker.getPosition() + 1);
            // si la ligne dépasse le prochain saut de ligne, on la coupe à ce saut de ligne
            if (next > nextnl - linebreaker.getPosition() && nextnl != -1) {
                limit = nextnl - linebreaker.getPosition();
            }

            // nextLayout moves the measurer's position to the end of the returned line, which is
            // what eventually ends the while loop. With requireNextWord false, each layout holds
            // at least the character at the current position, so the loop always advances.
            TextLayout textLayout = linebreaker.nextLayout(w, linebreaker.getPosition() + limit, false);

            // y is the distance from the top of the box; adding the ascent first gives the
            // baseline where draw expects to place the line.
            y += textLayout.getAscent();
            textLayout.draw(g, x1 + x, y1 + y);
            // lead. = interligne
            y += textLayout.getDescent() + textLayout.getLeading();
            // The column changes only once y exceeds the box height, and the test runs after the
            // line is drawn. The following line then restarts at the top of the next column, dx
            // further right.
            if (y > h) {
                y = 0;
                x += dx;
            }
        }
    }

    // Dessin d'un texte centré dans une ellipse
    void drawTextCircle(Graphics2D g, int x1, int y1, int x2, int y2, String paragraph, boolean opaque, Color fg, Color bg, Font ft) {
        // An empty text returns before the ellipse is drawn; a null text throws
        // NullPointerException here.
        if (paragraph.isEmpty()) {
            return;
        }
        int w = x2 - x1;
        int h = y2 - y1;

        if (opaque) {
            g.setPaint(bg);
            // Ellipse
            g.fill(new Ellipse2D.Double(x1, y1, w, h));
            // Cadre
            g.setPaint(Color.BLACK);
            g.draw(new Ellipse2D.Double(x1, y1, w, h));
        }

        // Création de l'AttributedString à partir de la chaîne paragraph
        AttributedString as = new AttributedString(paragraph);
        as.addAttribute(TextAttribute.FONT, ft);
        as.addAttribute(TextAttribute.FOREGROUND, fg);
        // LineBreakMeasurer extrait les différentes lignes de texte de l'AttributedString
        LineBreakMeasurer linebreaker = new LineBreakMeasurer(as.getIterator(), g.getFontRenderContext());

        // Seule la première ligne est affichée
        // Fin de la ligne qui tient dans la largeur w
        int next = linebreaker.nextOffset(w);
        int limit = next;
        // This is the same cut as the first line in drawTextBox, so text after the first newline
        // or wrap point is never shown.
        int nextnl = paragraph.indexOf('\n', linebreaker.getPosition() + 1);
        // si la ligne dépasse le prochain saut de ligne, on la coupe à ce saut de ligne
        if (next > nextnl - linebreaker.getPosition() && nextnl != -1) {
            limit = nextnl - linebreaker.getPosition();
        }

        TextLayout textLayout = linebreaker.nextLayout(w, linebreaker.getPosition() + limit, false);
        // getBounds is the visual extent of the ink relative to the layout origin on the baseline;
        // its y is negative for ink above the baseline.
        Rectangle2D bounds = textLayout.getBounds();
        double twidth = bounds.getWidth();
        // Centres the ink horizontally. For w = 60 and bounds 20 wide starting 1 pixel right of
        // the origin, x = 30 - 10 - 1 = 19. Because w / 2 is integer division, an odd width loses
        // half a pixel.
        int x = (int) (w / 2 - twidth / 2 - bounds.getX());

        double theight = bounds.getHeight();
        // Vertical centring works the same way. With h = 40 and bounds 12 high whose top is at
        // -10, y = 20 - 6 + 10 = 24, so the ink spans 14 to 26 around the middle at 20.
        int y = (int) (h / 2 - theight / 2 - bounds.getY());
        textLayout.draw(g, x1 + x, y1 + y);
    }

    /**
     * Renders the card off screen into an RGB image the size of the background box and writes it
     * as PNG, whatever extension the path has. Drawing uses the same panel coordinates, not
     * shifted by fond_x and fond_y, so the image shows the region starting at (0, 0). With no
     * background loaded, paintComponent draws nothing and the file is all black, because a new
     * TYPE_INT_RGB image starts with zero pixels. A zero or negative box size makes the
     * BufferedImage constructor throw.
     */
    public void SaveImage(String path) {
        BufferedImage bi = new BufferedImage(fond_x2 - fond_x, fond_y2 - fond_y, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2 = bi.createGraphics();
        paintComponent(g2);
        // The Graphics is released before writing; the drawn pixels stay in bi.
        g2.dispose();
        try {
            // A write failure is only printed to standard output; the caller gets no error.
            ImageIO.write(bi, "png", new File(path));
        } catch (IOException ioe) {
            System.out.println("ERREUR SAUVER " + path + " : " + ioe.getMessage());
        }
    }

    /**
     * Copies layout from a form table into the element fields. The first GetTable index picks the
     * property: 1 to 4 are the box corners, 5 the column count, 6 to 8 the font name, style and
     * size, 9 the text colour, 10 the fill colour, 11 visible and 12 opaque. The second index
     * picks the element: 0 title, 1 background, 2 photo, 3 icon, 4 number, 5 description, 6
     * reference, 7 statsv, 8 statsh, 9 icon list. Fields change in order, so a value that fails to
     * parse throws NumberFormatException and leaves the earlier fields already updated.
     */
    public void ModifyForm(Forms frm) {
        titre_x = Integer.parseInt(frm.GetTable(1, 0));
        titre_y = Integer.parseInt(frm.GetTable(2, 0));
        titre_x2 = Integer.parseInt(frm.GetTable(3, 0));
        titre_y2 = Integer.parseInt(frm.GetTable(4, 0));
        titre_ncols = Integer.parseInt(frm.GetTable(5, 0));
        // new Boolean gives true only for the text true in any letter case; anything else,
        // including null, gives false.
        titre_visible = new Boolean(frm.GetTable(11, 0));
        titre_opaque = new Boolean(frm.GetTable(12, 0));
        titre_ft = new Font(frm.GetTable(6, 0), Integer.parseInt(frm.GetTable(7, 0)), Integer.parseInt(frm.GetTable(8, 0)));
        // Color(int) takes the low 24 bits as RGB and is always fully opaque; for example,
        // 0xFF0000 gives pure red.
        titre_fg = new Color(Integer.parseInt(frm.GetTable(9, 0)));
        titre_bg = new Color(Integer.parseInt(frm.GetTable(10, 0)));

        // The background row has no column count, so property 5 is not read for it.
        fond_x = Integer.parseInt(frm.GetTable(1, 1));
        fond_y = Integer.parseInt(frm.GetTable(2, 1));
        fond_x2 = Integer.parseInt(frm.GetTable(3, 1));
        fond_y2 = Integer.parseInt(frm.GetTable(4, 1));
        fond_visible = new Boolean(frm.GetTable(11, 1));
        fond_opaque = new Boolean(frm.GetTable(12, 1));
        fond_ft = new Font(frm.GetTable(6, 1), Integer.parseInt(frm.GetTable(7, 1)), Integer.parseInt(frm.GetTable(8, 1)));
        fond_fg = new Color(Integer.parseInt(frm.GetTable(9, 1)));
        fond_bg = new Color(Integer.parseInt(frm.GetTable(10, 1)));

        photo_x = Integer.parseInt(frm.GetTable(1, 2));
        photo_y = Integer.parseInt(frm.GetTable(2, 2));
        photo_x2 = Integer.parseInt(frm.GetTable(3, 2));
        photo_y2 = Integer.parseInt(frm.GetTable(4, 2));
        photo_visible = new Boolean(frm.GetTable(11, 2));
        photo_opaque = new Boolean(frm.GetTable(12, 2));
        photo_ft = new Font(frm.GetTable(6, 2), Integer.parseInt(frm.GetTable(7, 2)), Integer.parseInt(frm.GetTable(8, 2)));
        photo_fg = new Color(Integer.parseInt(frm.GetTable(9, 2)));
        photo_bg = new Color(Integer.parseInt(frm.GetTable(10, 2)));

        icone_x = Integer.parseInt(frm.GetTable(1, 3));
        icone_y = Integer.parseInt(frm.GetTable(2, 3));
        icone_x2 = Integer.parseInt(frm.GetTable(3, 3));
        icone_y2 = Integer.parseInt(frm.GetTable(4, 3));
        icone_visible = new Boolean(frm.GetTable(11, 3));
        icone_opaque = new Boolean(frm.GetTable(12, 3));
        icone_ft = new Font(frm.GetTable(6, 3), Integer.parseInt(frm.GetTable(7, 3)), Integer.parseInt(frm.GetTable(8, 3)));
        icone_fg = new Color(Integer.parseInt(frm.GetTable(9, 3)));
        icone_bg = new Color(Integer.parseInt(frm.GetTable(10, 3)));

        desc_x = Integer.parseInt(frm.GetTable(1, 5));
        desc_y = Integer.parseInt(frm.GetTable(2, 5));
        desc_x2 = Integer.parseInt(frm.GetTable(3, 5));
        desc_y2 = Integer.parseInt(frm.GetTable(4, 5));
        desc_ncols = Integer.parseInt(frm.GetTable(5, 5));
        desc_visible = new Boolean(frm.GetTable(11, 5));
        desc_opaque = new Boolean(frm.GetTable(12, 5));
        desc_ft = new Font(frm.GetTable(6, 5), Integer.parseInt(frm.GetTable(7, 5)), Integer.parseInt(frm.GetTable(8, 5)));
        desc_fg = new Color(Integer.parseInt(frm.GetTable(9, 5)));
        desc_bg = new Color(Integer.parseInt(frm.GetTable(10, 5)));

        // Element 4 is read after element 5; the order only matters for which fields are already
        // set when a parse fails.
        num_x = Integer.parseInt(frm.GetTable(1, 4));
        num_y = Integer.parseInt(frm.GetTable(2, 4));
        num_x2 = Integer.parseInt(frm.GetTable(3, 4));
        num_y2 = Integer.parseInt(frm.GetTable(4, 4));
        num_ncols = Integer.parseInt(frm.GetTable(5, 4));
        num_visible = new Boolean(frm.GetTable(11, 4));
        num_opaque = new Boolean(frm.GetTable(12, 4));
        num_ft = new Font(frm.GetTable(6, 4), Integer.parseInt(frm.GetTable(7, 4)), Integer.parseInt(frm.GetTable(8, 4)));
        num_fg = new Color(Integer.parseInt(frm.GetTable(9, 4)));
        num_bg = new Color(Integer.parseInt(frm.GetTable(10, 4)));

        ref_x = Integer.parseInt(frm.GetTable(1, 6));
        ref_y = Integer.parseInt(frm.GetTable(2, 6));
        ref_x2 = Integer.parseInt(frm.GetTable(3, 6));
        ref_y2 = Integer.parseInt(frm.GetTable(4, 6));
        ref_ncols = Integer.parseInt(frm.GetTable(5, 6));
        ref_visible = new Boolean(frm.GetTable(11, 6));
        ref_opaque = new Boolean(frm.GetTable(12, 6));
        ref_ft = new Font(frm.GetTable(6, 6), Integer.parseInt(frm.GetTable(7, 6)), Integer.parseInt(frm.GetTable(8, 6)));
        ref_fg = new Color(Integer.parseInt(frm.GetTable(9, 6)));
        ref_bg = new Color(Integer.parseInt(frm.GetTable(10, 6)));

        statsv_x = Integer.parseInt(frm.GetTable(1, 7));
        statsv_y = Integer.parseInt(frm.GetTable(2, 7));
        statsv_x2 = Integer.parseInt(frm.GetTable(3, 7));
        statsv_y2 = Integer.parseInt(frm.GetTable(4, 7));
        statsv_ncols = Integer.parseInt(frm.GetTable(5, 7));
        statsv_visible = new Boolean(frm.GetTable(11, 7));
        statsv_opaque = new Boolean(frm.GetTable(12, 7));
        statsv_ft = new Font(frm.GetTable(6, 7), Integer.parseInt(frm.GetTable(7, 7)), Integer.parseInt(frm.GetTable(8, 7)));
        statsv_fg = new Color(Integer.parseInt(frm.GetTable(9, 7)));
        statsv_bg = new Color(Integer.parseInt(frm.GetTable(10, 7)));

        statsh_x = Integer.parseInt(frm.GetTable(1, 8));
        statsh_y = Integer.parseInt(frm.GetTable(2, 8));
        statsh_x2 = Integer.parseInt(frm.GetTable(3, 8));
        statsh_y2 = Integer.parseInt(frm.GetTable(4, 8));
        statsh_ncols = Integer.parseInt(frm.GetTable(5, 8));
        statsh_visible = new Boolean(frm.GetTable(11, 8));
        statsh_opaque = new Boolean(frm.GetTable(12, 8));
        statsh_ft = new Font(frm.GetTable(6, 8), Integer.parseInt(frm.GetTable(7, 8)), Integer.parseInt(frm.GetTable(8, 8)));
        statsh_fg = new Color(Integer.parseInt(frm.GetTable(9, 8)));
        statsh_bg = new Color(Integer.parseInt(frm.GetTable(10, 8)));

        sub1_x = Integer.parseInt(frm.GetTable(1, 9));
        sub1_y = Integer.parseInt(frm.GetTable(2, 9));
        sub1_x2 = Integer.parseInt(frm.GetTable(3, 9));
        sub1_y2 = Integer.parseInt(frm.GetTable(4, 9));
        sub1_ncols = Integer.parseInt(frm.GetTable(5, 9));
        sub1_visible = new Boolean(frm.GetTable(11, 9));
        sub1_opaque = new Boolean(frm.GetTable(12, 9));
        sub1_ft = new Font(frm.GetTable(6, 9), Integer.parseInt(frm.GetTable(7, 9)), Integer.parseInt(frm.GetTable(8, 9)));
        sub1_fg = new Color(Integer.parseInt(frm.GetTable(9, 9)));
        sub1_bg = new Color(Integer.parseInt(frm.GetTable(10, 9)));

    }

    // Modifie un texte de la carte
    public void ModifyCard(int dst, String data) {
        // Stores the text as given, without repainting; the next paintComponent call shows it.
        switch (dst) {
            case TXT_NUM:
                txt_num = data;
                break;
            case TXT_TITRE:
                txt_titre = data;
                break;
            case TXT_REF:
                txt_ref = data;
                break;
            case TXT_DESC:
                txt_desc = data;
                break;
            case TXT_STATV:
                txt_statsv = data;
                break;
            case TXT_STATH:
                txt_statsh = data;
                break;
        }
    }

    // Charge un tableau
    public void Load(int dst, Subtable subtab, String dirico) {
        String tmppath = "";

        // Both lists are cleared before the row count and dst are checked, so every call removes
        // the previous icon list, even an empty or unmatched one.
        subtxt1.clear();
        subico1.clear();
        if (subtab.nblig == 0) {
            return;
        }
        switch (dst) {
            case TAB_SUB1:
                for (int l = 0; l < subtab.nblig; l++) {
                    // COL_NAME supplies the label drawn beside the icon of row l.
                    subtxt1.add(subtab.GetTable(Subtable.COL_NAME, l));
                    // dirico is joined to the file name with no separator added, so it must end
                    // with one for the path to point inside that directory.
                    tmppath = dirico + subtab.GetTable(Subtable.COL_ICONE, l);
                    BufferedImage tmpimg = null;
                    try {
                        // isFile skips the read for a missing path. ImageIO.read can also return
                        // null without throwing when no reader recognises the file, and that case
                        // also falls through to the fallback below.
                        if (new File(tmppath).isFile()) {
                            tmpimg = ImageIO.read(new File(tmppath));
                        }
                    } catch (IOException ex) {
                        System.out.print("LOAD ERREUR ICONE: " + tmppath + " non trouvée\n");
                    }
                    // A missing, unreadable or undecodable icon file is replaced by the bundled
                    // noicon.png resource, read from the class path, so each row keeps its own image.
                    try {
                        if (tmpimg == null) {
                            tmpimg = ImageIO.read(Jdrdeck.class.getResource("/icons/noicon.png"));
                        }
                    } catch (IOException ex) {
                        System.out.print("LOAD ERREUR ICONE: noicon.png non trouvée\n");
                    }
                    subico1.add(tmpimg);
                }
                break;
        }
    }

    // Charge une image ou une configuration de formulaire
    public void Load(int dst, String path) {

        // Each image case stores the path first, then replaces the current image. ImageIO.read
        // returns null rather than throwing for a format it cannot decode, so the image can end up
        // null without any message being printed.
        switch (dst) {
            case IMG_FOND:
                pathfond = path;
                try {
                    fond = ImageIO.read(new File(pathfond));
                } catch (IOException ex) {
                    System.out.print("ERREUR FOND: " + path + " non trouvée\n");
                    // A failed background read leaves fond null, which makes paintComponent draw
                    // nothing.
                    fond = null;
                }
                break;
            case IMG_PHOTO:
                pathphoto = path;
                try {
                    photo = ImageIO.read(new File(pathphoto));
                } catch (IOException ex) {
                    System.out.print("ERREUR PHOTO: " + path + " non trouvée\n");
                    photo = null;
                }
                break;
            case IMG_ICONE:
                pathicone = path;
                try {
                    icone = ImageIO.read(new File(pathicone));
                } catch (IOException ex) {
                    System.out.print("ERREUR ICONE: " + path + " non trouvée\n");
                    icone = null;
                }
                break;
            case TAB_FORM:
                // form.RAZ runs before form.Load on the panel's own table, then the same
                // property-and-element mapping as ModifyForm is applied to it.
                form.RAZ();
                form.Load(path);
                // From here the fields are filled exactly as in ModifyForm, with the same indexes
                // and parse rules, so a change to the table layout must be made in both places.
                titre_x = Integer.parseInt(form.GetTable(1, 0));
                titre_y = Integer.parseInt(form.GetTable(2, 0));
                titre_x2 = Integer.parseInt(form.GetTable(3, 0));
                titre_y2 = Integer.parseInt(form.GetTable(4, 0));
                titre_ncols = Integer.parseInt(form.GetTable(5, 0));
                titre_visible = new Boolean(form.GetTable(11, 0));
                titre_opaque = new Boolean(form.GetTable(12, 0));
                titre_ft = new Font(form.GetTable(6, 0), Integer.parseInt(form.GetTable(7, 0)), Integer.parseInt(form.GetTable(8, 0)));
                titre_fg = new Color(Integer.parseInt(form.GetTable(9, 0)));
                titre_bg = new Color(Integer.parseInt(form.GetTable(10, 0)));

                fond_x = Integer.parseInt(form.GetTable(1, 1));
                fond_y = Integer.parseInt(form.GetTable(2, 1));
                fond_x2 = Integer.parseInt(form.GetTable(3, 1));
                fond_y2 = Integer.parseInt(form.GetTable(4, 1));
                fond_visible = new Boolean(form.GetTable(11, 1));
                fond_opaque = new Boolean(form.GetTable(12, 1));
                fond_ft = new Font(form.GetTable(6, 1), Integer.parseInt(form.GetTable(7, 1)), Integer.parseInt(form.GetTable(8, 1)));
                fond_fg = new Color(Integer.parseInt(form.GetTable(9, 1)));
                fond_bg = new Color(Integer.parseInt(form.GetTable(10, 1)));

                photo_x = Integer.parseInt(form.GetTable(1, 2));
                photo_y = Integer.parseInt(form.GetTable(2, 2));
                photo_x2 = Integer.parseInt(form.GetTable(3, 2));
                photo_y2 = Integer.parseInt(form.GetTable(4, 2));
                photo_visible = new Boolean(form.GetTable(11, 2));
                photo_opaque = new Boolean(form.GetTable(12, 2));
                photo_ft = new Font(form.GetTable(6, 2), Integer.parseInt(form.GetTable(7, 2)), Integer.parseInt(form.GetTable(8, 2)));
                photo_fg = new Color(Integer.parseInt(form.GetTable(9, 2)));
                photo_bg = new Color(Integer.parseInt(form.GetTable(10, 2)));

                icone_x = Integer.parseInt(form.GetTable(1, 3));
                icone_y = Integer.parseInt(form.GetTable(2, 3));
                icone_x2 = Integer.parseInt(form.GetTable(3, 3));
                icone_y2 = Integer.parseInt(form.GetTable(4, 3));
                icone_visible = new Boolean(form.GetTable(11, 3));
                icone_opaque = new Boolean(form.GetTable(12, 3));
                icone_ft = new Font(form.GetTable(6, 3), Integer.parseInt(form.GetTable(7, 3)), Integer.parseInt(form.GetTable(8, 3)));
                icone_fg = new Color(Integer.parseInt(form.GetTable(9, 3)));
                icone_bg = new Color(Integer.parseInt(form.GetTable(10, 3)));

                desc_x = Integer.parseInt(form.GetTable(1, 5));
                desc_y = Integer.parseInt(form.GetTable(2, 5));
                desc_x2 = Integer.parseInt(form.GetTable(3, 5));
                desc_y2 = Integer.parseInt(form.GetTable(4, 5));
                desc_ncols = Integer.parseInt(form.GetTable(5, 5));
                desc_visible = new Boolean(form.GetTable(11, 5));
                desc_opaque = new Boolean(form.GetTable(12, 5));
                desc_ft = new Font(form.GetTable(6, 5), Integer.parseInt(form.GetTable(7, 5)), Integer.parseInt(form.GetTable(8, 5)));
                desc_fg = new Color(Integer.parseInt(form.GetTable(9, 5)));
                desc_bg = new Color(Integer.parseInt(form.GetTable(10, 5)));

                num_x = Integer.parseInt(form.GetTable(1, 4));
                num_y = Integer.parseInt(form.GetTable(2, 4));
                num_x2 = Integer.parseInt(form.GetTable(3, 4));
                num_y2 = Integer.parseInt(form.GetTable(4, 4));
                num_ncols = Integer.parseInt(form.GetTable(5, 4));
                num_visible = new Boolean(form.GetTable(11, 4));
                num_opaque = new Boolean(form.GetTable(12, 4));
                num_ft = new Font(form.GetTable(6, 4), Integer.parseInt(form.GetTable(7, 4)), Integer.parseInt(form.GetTable(8, 4)));
                num_fg = new Color(Integer.parseInt(form.GetTable(9, 4)));
                num_bg = new Color(Integer.parseInt(form.GetTable(10, 4)));

                ref_x = Integer.parseInt(form.GetTable(1, 6));
                ref_y = Integer.parseInt(form.GetTable(2, 6));
                ref_x2 = Integer.parseInt(form.GetTable(3, 6));
                ref_y2 = Integer.parseInt(form.GetTable(4, 6));
                ref_ncols = Integer.parseInt(form.GetTable(5, 6));
                ref_visible = new Boolean(form.GetTable(11, 6));
                ref_opaque = new Boolean(form.GetTable(12, 6));
                ref_ft = new Font(form.GetTable(6, 6), Integer.parseInt(form.GetTable(7, 6)), Integer.parseInt(form.GetTable(8, 6)));
                ref_fg = new Color(Integer.parseInt(form.GetTable(9, 6)));
                ref_bg = new Color(Integer.parseInt(form.GetTable(10, 6)));

                statsv_x = Integer.parseInt(form.GetTable(1, 7));
                statsv_y = Integer.parseInt(form.GetTable(2, 7));
                statsv_x2 = Integer.parseInt(form.GetTable(3, 7));
                statsv_y2 = Integer.parseInt(form.GetTable(4, 7));
                statsv_ncols = Integer.parseInt(form.GetTable(5, 7));
                statsv_visible = new Boolean(form.GetTable(11, 7));
                statsv_opaque = new Boolean(form.GetTable(12, 7));
                statsv_ft = new Font(form.GetTable(6, 7), Integer.parseInt(form.GetTable(7, 7)), Integer.parseInt(form.GetTable(8, 7)));
                statsv_fg = new Color(Integer.parseInt(form.GetTable(9, 7)));
                statsv_bg = new Color(Integer.parseInt(form.GetTable(10, 7)));

                statsh_x = Integer.parseInt(form.GetTable(1, 8));
                statsh_y = Integer.parseInt(form.GetTable(2, 8));
                statsh_x2 = Integer.parseInt(form.GetTable(3, 8));
                statsh_y2 = Integer.parseInt(form.GetTable(4, 8));
                statsh_ncols = Integer.parseInt(form.GetTable(5, 8));
                statsh_visible = new Boolean(form.GetTable(11, 8));
                statsh_opaque = new Boolean(form.GetTable(12, 8));
                statsh_ft = new Font(form.GetTable(6, 8), Integer.parseInt(form.GetTable(7, 8)), Integer.parseInt(form.GetTable(8, 8)));
                statsh_fg = new Color(Integer.parseInt(form.GetTable(9, 8)));
                statsh_bg = new Color(Integer.parseInt(form.GetTable(10, 8)));

                sub1_x = Integer.parseInt(form.GetTable(1, 9));
                sub1_y = Integer.parseInt(form.GetTable(2, 9));
                sub1_x2 = Integer.parseInt(form.GetTable(3, 9));
                sub1_y2 = Integer.parseInt(form.GetTable(4, 9));
                sub1_ncols = Integer.parseInt(form.GetTable(5, 9));
                sub1_visible = new Boolean(form.GetTable(11, 9));
                sub1_opaque = new Boolean(form.GetTable(12, 9));
                sub1_ft = new Font(form.GetTable(6, 9), Integer.parseInt(form.GetTable(7, 9)), Integer.parseInt(form.GetTable(8, 9)));
                sub1_fg = new Color(Integer.parseInt(form.GetTable(9, 9)));
                sub1_bg = new Color(Integer.parseInt(form.GetTable(10, 9)));

                break;
        }
    }
}
