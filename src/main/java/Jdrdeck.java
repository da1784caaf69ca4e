/*
 * Runs a Swing editor for a list file of card rows (LISTE), image directories (INFO) and sub-item
 * rows (SUBLST), previewing the selected card in an ImagePanel laid out by a separately loaded
 * form file. That panel also renders the exports under prefs.dirgen: a PNG or HTML page per card,
 * or an index.html. listejdr and listejdrsub hold the whole list, listesub1 the selected card's
 * sub rows, and the dirtop* strings resolve the relative image names in card rows. Card edits
 * reach listejdr through "MaJ Carte" and the list file through SauveListe. Prefs load before
 * initGUI, which reads them and reopens the last list and form.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import javax.imageio.ImageIO;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

import org.eclipse.wb.swing.FocusTraversalOnArray;

public class Jdrdeck extends JFrame {

	/**
	 * Working directory at launch; the prefs file and the default image paths below are resolved
	 * against it.
	 */
	String top=System.getProperty("user.dir");

	/**
	 * Each handler that opens a dialog creates a new chooser here, so no directory or selection
	 * carries over from one dialog to the next.
	 */
	private JFileChooser filechooser;
	private JFontChooser fontchooser;
	private aboutdialog aboutwin=new aboutdialog();

	/**
	 * One directory browser per image kind, plus one for list files. The image albums are reopened
	 * on an image's parent folder when a card or file is picked, and the prev/next buttons call
	 * Precedent and Suivant on them; albumsrc is opened once, on prefs.dirlistes, to fill the
	 * source-list combo.
	 */
	private DirAny albumphoto=new DirAny();
	private DirAny albumicone=new DirAny();
	private DirAny albumfond=new DirAny();
	private DirAny albumsrc=new DirAny();

	/**
	 * Folders that the FOND, PHOTO and ICONE cells of card rows are relative to. They start from
	 * prefs, are replaced by a list's INFO rows on load or by the Dir buttons, and are written
	 * back to INFO by SauveListe.
	 */
	private String dirtopfond    ="";
	private String dirtopphoto   ="";
	private String dirtopicone   ="";

	/**
	 * Full path of the image last picked through a chooser or the prev/next buttons. The card row
	 * does not read these; "MaJ Carte" takes the paths from PAimg instead.
	 */
	private String ficimgfond    =Paths.get(top,"fond.png").toString();
	private String ficimgphoto   =Paths.get(top,"photo.png").toString();
	private String ficimgicone   =Paths.get(top,"icone.png").toString();

	/**
	 * The open list file's three sections: card rows, directory rows, and the sub rows of every
	 * card, which are tied to their card by COL_SUBIDX.
	 */
	private Table listejdr       =new Table();
	private Infotable listeinfos =new Infotable();
	private Subtable listejdrsub =new Subtable();
	/**
	 * Sections of the file chosen in the right-hand combo; they are only read, to copy a name and
	 * icon into the sub-item editor.
	 */
	private Table listesrc       =new Table();
	private Infotable listesrcinfos =new Infotable();
	/**
	 * Working copy of the selected card's sub rows. The SubList tab shows and edits it, and "MaJ
	 * Carte" writes it back into listejdrsub. ChargeListe raises its subidxmax.
	 */
	private Subtable listesub1   =new Subtable();
	/**
	 * Copy buffer: the copy button fills it from the current card, the check button pastes it into
	 * the card then selected.
	 */
	private Subtable listesubSTO =new Subtable();

	/**
	 * Zone table of the loaded form; the row at index i describes the zone at index i of the
	 * CBzones combo.
	 */
	private Forms form=new Forms();
	private Prefs prefs=new Prefs();
	private String ficprefs="";
	/**
	 * Corners of the last drag on the preview, in panel pixels: press stores the first pair,
	 * release the second, and then both pairs are ordered.
	 */
	int mousex1=0;
	int mousey1=0;
	int mousex2=0;
	int mousey2=0;


	private JPanel contentPane;
	private JMenuBar menuBar;
	private JMenu MEfiles;
	private JCheckBoxMenuItem MEFIfullscreen;
	private JMenuItem MEFIquit;
	private JPanel PAform;
	private JPanel PAcarte;
	private JLabel CALBcarte;
	private JScrollPane SBdesc;
	private JTextArea CATAdesc;
	private JPanel PanelNomCarte;
	private JLabel CALBnum;
	private JTextField CATFnum;
	private JLabel lblNom;
	private JLabel lblName;
	private JTextField CATFnom;
	private JTextField CATFname;
	private JScrollPane SBstatsv;
	private JTextArea CATAstatsv;
	private JScrollPane SBstatsh;
	private JTextArea CATAstatsh;
	private JLabel lblFond;
	private JButton BTimgfond;
	private JPanel PAsrclist;
	private ImagePanel PAimg;
	private JLabel lblX;
	private JLabel lblY;
	private JLabel lblY2;
	private JTextField FOTFx;
	private JTextField FOTFy;
	private JTextField FOTFx2;
	private JTextField FOTFy2;
	private JPanel PAform3;
	private JComboBox CBzones;
	private JLabel lblX2;
	private JLabel lblFt;
	private JButton FOBTft;
	private JLabel lblFg;
	private JButton FOBTfg;
	private JLabel lblBg;
	private JButton FOBTbg;
	private JCheckBox FOCKvisible;
	private JCheckBox FOCKopaque;
	private JCheckBox FOCKmodif;
	private JList LIobjets;
	private JScrollPane SBliste;
	private JPanel PAButimgfic;
	private JPanel PAliste;
	private JLabel lblPhoto;
	private JButton BTphoto;
	private JLabel lblListe;
	private JMenuItem MEFIcharge;
	private JButton FOBTSauverForm;
	private JMenuItem MEFIform;
	private JSeparator separator;
	private JLabel lblcurseur;
	private JButton FOBTmaj;
	private JPanel PAbutdeck;
	private JButton BTGenCarte;
	private JButton BTGenDeck;
	private JSeparator separator_1;
	private JLabel DKLBgenfic;
	private JPanel PanelCarteBoutons;
	private JButton CABTsauvercarte;
	private JButton CABTmaj;
	private JButton BTprevphoto;
	private JButton BTnextphoto;
	private JButton BTnextfond;
	private JButton BTprevfond;
	private JMenu MEhelp;
	private JMenuItem MEHEabout;
	private JLabel lblDeck;
	private JPanel PanelDirBoutons;
	private JLabel lblDirFond;
	private JButton CABTdirtopfond;
	private JLabel lblDirPhoto;
	private JButton CABTdirtopphoto;
	private JLabel lblIcon;
	private JButton BTprevicon;
	private JButton BTimgicone;
	private JButton BTnexticon;
	private JLabel lblDirIcone;
	private JButton CABTdirtopicone;
	private JLabel lblRef;
	private JTextField CATFref;
	private JLabel lblCols;
	private JTextField FOTFncols;
	private JSplitPane splitcol1;
	private JSplitPane splitcol2;
	private JPanel PAstatsh;
	private JPanel PAstatsv;
	private JPanel PAHead;
	private JSplitPane splitcol0;
	private JMenu MEtemplates;
	private JMenuItem METPform;
	private JMenuItem METPliste;
	private JTabbedPane tabbedPane;
	private JPanel PAdesc;
	private JComboBox COsrc;
	private JList LIsrc;
	private JScrollPane SBsrc;
	private JPanel PAsub;
	private JScrollPane SBsub;
	private JList LIsub1;
	private JPanel PAnewitem;
	private JLabel LBsubico;
	private JTextField TFsubtxt;
	private JPanel PAsubbuttons;
	private JButton BTsubadd;
	private JPanel PAsubmodif;
	private JButton BTsubdel;
	private JButton BTsubup;
	private JButton BTsubdown;
	private JButton BTsubupd;
	private JButton BTsubraz;
	private JPanel PAformtitre;
	private JLabel DKLBprogress;

	/**
	 * Stores status in progress and nothing more; the export handlers set the progress label
	 * themselves.
	 */
	private void UpdateProgress (final int status)
	{
		progress=status;
	}


	int progress=0;
	private JMenuItem MEPRfont;
	private JMenu MEPrefs;
	private JButton BTsubSTO;
	private JButton btnHtml;
	private JCheckBox chckbxFondEnMasque;
	private JButton btnIndex;
	private JCheckBox chckbxH;
	private JCheckBox chckbxV;
	private JCheckBox chckbxS;
	private JCheckBox chckbxD;
	private JCheckBox chckbxP;
	private JCheckBox chckbxR;
	private JMenuItem MEFISauveListe;
	private JMenu MEsave;



	/**
	 * Switches the zone-editing fields and buttons together. FOCKmodif is left out so that it
	 * stays usable to switch them back on.
	 */
	private void EnableForm(boolean status)
	{
		CBzones.setEnabled(status);
		FOTFx.setEnabled(status);
		FOTFy.setEnabled(status);
		FOTFx2.setEnabled(status);
		FOTFy2.setEnabled(status);
		FOBTft.setEnabled(status);
		FOBTfg.setEnabled(status);
		FOBTbg.setEnabled(status);
		FOTFncols.setEnabled(status);
		FOCKvisible.setEnabled(status);
		FOCKopaque.setEnabled(status);
		FOBTSauverForm.setEnabled(status);
		FOBTmaj.setEnabled(status);
	}

	/**
	 * Copies the form row of the zone selected in CBzones into the editor fields. Colors are
	 * stored as signed ARGB integers: opaque red is saved as -65536, and new Color(-65536) gives
	 * back (255,0,0) because that constructor ignores the alpha byte.
	 */
	private void AfficheForm()
	{
		String colval;
		int idx=CBzones.getSelectedIndex();
		// A zone index at or past the form's row count leaves the fields as they were, which
		// covers forms with fewer rows than the combo has items.
		if (idx<form.nblig)
		{
			FOTFx.setText(form.GetTable(Forms.COL_X,idx));
			FOTFy.setText(form.GetTable(Forms.COL_Y,idx));
			FOTFx2.setText(form.GetTable(Forms.COL_X2,idx));
			FOTFy2.setText(form.GetTable(Forms.COL_Y2,idx));
			FOTFncols.setText(form.GetTable(Forms.COL_NCOLS,idx));
			FOCKvisible.setSelected(Boolean.parseBoolean(form.GetTable(Forms.COL_VISIBLE,idx)));
			FOCKopaque.setSelected(Boolean.parseBoolean(form.GetTable(Forms.COL_OPAQUE,idx)));
			colval=form.GetTable(Forms.COL_FG,idx);
			if (!colval.isEmpty())
			{
				FOBTfg.setForeground(new Color(Integer.parseInt(colval)));
				FOBTfg.setBackground(new Color(Integer.parseInt(colval)));
			}
			else
			{
				// An empty color cell shows black for Fg and white for Bg, the same colors the
				// buttons start with and the color dialogs open on.
				FOBTfg.setForeground(Color.BLACK);
				FOBTfg.setBackground(Color.BLACK);
			}
			colval=form.GetTable(Forms.COL_BG,idx);
			if (!colval.isEmpty())
			{
				FOBTbg.setForeground(new Color(Integer.parseInt(colval)));
				FOBTbg.setBackground(new Color(Integer.parseInt(colval)));
			}
			else
			{
				FOBTbg.setForeground(Color.WHITE);
				FOBTbg.setBackground(Color.WHITE);
			}
		}
	}
	/**
	 * Builds and shows the frame on the event thread; an exception from the constructor is printed
	 * and no frame is shown.
	 */
	public static void main(String[] args) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					Jdrdeck frame = new Jdrdeck();
					frame.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Reads prefs before building the GUI because initGUI uses them for the text font, the Dir
	 * button labels and reopening the last list and form.
	 */
	public Jdrdeck() {

		this.setPreferredSize(new Dimension(1024,767));

		ficprefs=Paths.get(top,"jdrdeck.prefs").toString();
		System.out.println("Chargement du fichier prefs: "+ficprefs);
		// Without jdrdeck.prefs, a default Prefs is written as jdrdeck_amodif.prefs in the working
		// directory and the program exits with status 1 before any window exists.
		if (new File(ficprefs).exists()){
			prefs.Load(ficprefs);
		}
		else
		{
			System.err.println("ERREUR: Pas de fichier prefs");
			Prefs tmpprefs=new Prefs();
			tmpprefs.Save("jdrdeck_amodif.prefs");
			System.err.println("Modifiez le fichier jdrdeck_amodif.prefs et renommez le en jdrdeck.prefs");
			System.exit(1);
		}
		// Start-up image directories; the INFO rows of a list loaded later override them.
		dirtopfond=prefs.dirfond;
		dirtopphoto=prefs.dirphoto;
		dirtopicone=prefs.diricone;

		// The source-list combo is filled from this album in initGUI, so it lists the files
		// present in prefs.dirlistes at start-up.
		albumsrc.Open_ficonly(prefs.dirlistes);
		albumsrc.Selectionne(0);

		initGUI();

		// Zone controls start disabled; FOCKmodif switches them on, and it is itself enabled only
		// once a form has loaded.
		EnableForm(false);
	}

    /**
     * Turns multi-line text into HTML for the exports. With ncol of 2 or more, lines fill a table
     * column by column, ceil(lines / ncol) rows high, and line i lands in row i mod nrows: 5 lines
     * in 2 columns give 3 rows, L0 L3, L1 L4 and L2. Below 2 columns, newlines become <BR>. Markup
     * already in the text is copied as is.
     */
    public String Text2Html(String txt,int ncol)
    {

    	// Empty text becomes "-", so the split below yields one line and the table gets exactly
    	// one row.
    	if (txt.isEmpty()) txt="-";
    	String texte="";
    	if (ncol>=2)
    	{
    		// lines are spread column by column over nrows table rows
    		String[] lines = txt.split("\n");
    		// Rounds up: 7 lines in 3 columns give 7/3 = 2 rows plus 1 for the remainder, so 3
    		// rows.
    		int nrows=lines.length/ncol;
    		if ((lines.length % ncol)!=0) nrows++;

    		String[] tabrow=new String[nrows];
    		for (int i=0;i<tabrow.length;i++) tabrow[i]="";
    		for (int i=0;i<nrows;i++)
    		{
        		tabrow[i]+="<TD>"+lines[i]+"</TD>";
    		}
    		// Remaining lines continue down the next columns, j wrapping to row 0 each time a
    		// column fills. For 7 lines over 3 rows, L3 to L5 form column 2 and L6 starts column
    		// 3, so the rows hold 3, 2 and 2 cells.
    		for (int i=nrows,j=0;i<lines.length;i++,j++)
    		{
        		if (j==nrows) j=0;
        		tabrow[j]+="<TD>"+lines[i]+"</TD>";
    		}
    		texte="<TABLE>";
    		for (int i=0;i<tabrow.length;i++)
    		{
    			texte+="<TR>"+tabrow[i]+"</TR>";
    		}
    		texte+="</TABLE>";
    	}
    	else
    	{
    		// Below two columns the text stays in one cell with its line breaks kept as <BR>.
    		texte=txt;
    		texte=texte.replaceAll("\n", "<BR>");
    	}
    	return texte;
    }


	/**
	 * Loads the LISTE, INFO and SUBLST sections of one file into listejdr, listeinfos and
	 * listejdrsub, takes the image directories and mask flag from INFO, and refreshes the card
	 * list, list label and Dir buttons. It is called by the load menu and by the start-up reload.
	 */
	private void ChargeListe(String dir,String fic)
	{
		listejdr.RAZ();
		listejdr.Load("LISTE",Paths.get(dir,fic).toString());

		// Raises listesub1.subidxmax to the largest sub index in use, then adds one, so new
		// indexes do not collide with stored ones. An empty cell reuses the last value read. For
		// cells "3", "", "7" the maximum is 7 and subidxmax ends at 8, unless it was already
		// higher. A non-integer cell throws NumberFormatException.
		int subidxtmp=0;
		for(int l=0;l<listejdr.nblig;l++)
		{
			if (!listejdr.GetTable(Table.COL_SUBIDX, l).isEmpty())
			{
				subidxtmp=Integer.valueOf(listejdr.GetTable(Table.COL_SUBIDX, l));
			}
			if (listesub1.subidxmax<subidxtmp) listesub1.subidxmax=subidxtmp;
		}
        listesub1.subidxmax++;

		listeinfos.RAZ();
		int cr=listeinfos.Load("INFO",Paths.get(dir,fic).toString());
		// A non-zero INFO result returns here, before SUBLST is loaded and before the card list
		// and Dir buttons are refreshed.
		if (cr!=0) return;
		if (listeinfos.nblig>0)
		{
			// The INFO rows hold the per-list photo, fond and icone directories, then the "fond
			// en masque" flag. SauveListe writes back in the same order.
			dirtopfond   =listeinfos.GetTable(Infotable.INFO_COLDIR, Infotable.INFO_LIGFOND);
			dirtopphoto   =listeinfos.GetTable(Infotable.INFO_COLDIR, Infotable.INFO_LIGPHOTO);
			dirtopicone   =listeinfos.GetTable(Infotable.INFO_COLDIR, Infotable.INFO_LIGICONE);
            try{
            	chckbxFondEnMasque.setSelected(Boolean.parseBoolean(listeinfos.GetTable(Infotable.INFO_COLDIR, Infotable.INFO_LIGMASK)));
			}
			catch(Exception e){
				// If reading the mask row throws, the box is ticked, the same default as a list
				// without INFO rows.
				chckbxFondEnMasque.setSelected(true);
			}
		}
		else
		{
			// A list with no INFO rows falls back to the prefs directories.
			dirtopfond   =prefs.dirfond;
			dirtopphoto  =prefs.dirphoto;
			dirtopicone  =prefs.diricone;
            chckbxFondEnMasque.setSelected(true);
		}
		listejdrsub.RAZ();
		listejdrsub.Load("SUBLST",Paths.get(dir,fic).toString());
		// Card-list icons are resolved against the icone directory just chosen, so the directories
		// must be set before this call.
		LIobjets.setModel(listejdr.ListeIcones(dirtopicone));
		LIobjets.repaint();
		lblListe.setText("Liste "+fic);
		CABTdirtopfond.setText(dirtopfond);
		CABTdirtopphoto.setText(dirtopphoto);
		CABTdirtopicone.setText(dirtopicone);
	}

	/**
	 * Loads a form file into form, lays out the preview with it and shows the zone currently
	 * selected in CBzones. On a non-zero Load result the preview and checkbox keep their previous
	 * state. FOCKmodif is enabled only here, so zone editing needs a form loaded first.
	 */
	private void ChargeForm(String dir,String fic)
	{
		form.RAZ();
		// ficpath is set before Load so that the form's Sauver button later proposes this same
		// file.
		form.ficpath=Paths.get(dir,fic).toString();
		int cr=form.Load(form.ficpath);
		if (cr!=0) return;
		PAimg.ModifyForm(form);
		PAimg.repaint();
		FOCKmodif.setText("Form "+fic);
		AfficheForm();
		FOCKmodif.setEnabled(true);
	}

	/**
	 * Writes the open list to listejdr.ficpath: LISTE from listejdr, then INFO rows built from the
	 * current directories and mask box, then listejdrsub as SUBLST. Nothing is written while
	 * ficpath is empty. The error texts of the three writes are joined with separator lines and
	 * shown in one dialog.
	 */
	void SauveListe()
	{
		if (!listejdr.ficpath.isEmpty())
		{
			Infotable tmptab=new Infotable();
			String ckdir=dirtopfond;
			// Each directory gets a trailing separator, so /data/fonds is stored as /data/fonds/;
			// choices made with the Dir buttons come from getAbsolutePath and have none.
			if (!ckdir.endsWith(File.separator)) ckdir=ckdir+File.separator;
			tmptab.PutTable(Infotable.INFO_COLDIR, Infotable.INFO_LIGFOND, ckdir);
			ckdir=dirtopphoto;
			if (!ckdir.endsWith(File.separator)) ckdir=ckdir+File.separator;
			tmptab.PutTable(Infotable.INFO_COLDIR, Infotable.INFO_LIGPHOTO, ckdir);
			ckdir=dirtopicone;
			if (!ckdir.endsWith(File.separator)) ckdir=ckdir+File.separator;
			tmptab.PutTable(Infotable.INFO_COLDIR, Infotable.INFO_LIGICONE, ckdir);
			// The mask flag is stored as "true" or "false", which ChargeListe reads back with
			// Boolean.parseBoolean.
			tmptab.PutTable(Infotable.INFO_COLDIR, Infotable.INFO_LIGMASK, (chckbxFondEnMasque.isSelected()+""));

			// LISTE goes through Save and the other two through Append on the same path, each
			// under the section tag that ChargeListe passes to Load.
			String errmsg=listejdr.Save("LISTE",listejdr.ficpath);
			String err=tmptab.Append("INFO",listejdr.ficpath);
			if (!err.isEmpty()) errmsg+="\n\n===================================================================\n"+err;
			err=listejdrsub.Append("SUBLST",listejdr.ficpath);
			if (!err.isEmpty()) errmsg+="\n\n===================================================================\n"+err;
			if (!errmsg.isEmpty()) JOptionPane.showMessageDialog(new JFrame(), errmsg, "I/O Error",JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Shows the card selected in LIobjets: fills the edit fields, rebuilds listesub1 from
	 * listejdrsub, loads the three images into the preview and sends it the texts. Called on mouse
	 * release and on Enter or Space in the list; with no selection the index is -1 and nothing
	 * happens.
	 */
	private void SelectCard()
	{
		int idx=LIobjets.getSelectedIndex();
		if (idx>=0)
		{
			CATFnum.setText(listejdr.GetTable(Table.COL_NUM, idx));
			CATFnom.setText(listejdr.GetTable(Table.COL_NAME, idx));
			CATFname.setText(listejdr.GetTable(Table.COL_NAMEUS, idx));
			CATAdesc.setText(listejdr.GetTable(Table.COL_DESC, idx));
			CATFref.setText(listejdr.GetTable(Table.COL_REF, idx));
			CATAstatsv.setText(listejdr.GetTable(Table.COL_STATSV, idx));
			CATAstatsh.setText(listejdr.GetTable(Table.COL_STATSH, idx));
			// The mask box is read on each selection, so a change to it reaches the preview when a
			// card is next selected.
			PAimg.fond_masque=chckbxFondEnMasque.isSelected();

			String subidx=listejdr.GetTable(Table.COL_SUBIDX, idx);
			// listesub1 is rebuilt from the rows of listejdrsub whose COL_SUBIDX equals this
			// card's index; a card with an empty index gets an empty sub list.
			listesub1.RAZ();
			if (!subidx.isEmpty()) listesub1.ColnumAppendTable(Subtable.COL_SUBIDX, subidx, listejdrsub);
			// ListeIcones and the preview get "/" as base folder, matching the full icon paths
			// that sub rows store.
			LIsub1.setModel(listesub1.ListeIcones("/"));
			LIsub1.repaint();

			// For each image that exists, the album is reopened on the file's directory with that
			// file selected. The prev/next buttons then browse its siblings. A missing image is
			// loaded too, which clears the previous card's picture in the preview.
			String ficimg=Paths.get(dirtopfond, listejdr.GetTable(Table.COL_FOND, idx)).toString();
			File file=new File(ficimg);
			if (file.exists())
			{
				PAimg.Load(ImagePanel.IMG_FOND, ficimg);
				BTimgfond.setText(file.getName());
				albumfond.Open_ficonly(file.getParent());
				albumfond.Selectionne(file.getName());

			}
			else
			{
				PAimg.Load(ImagePanel.IMG_FOND, ficimg);
				BTimgfond.setText("Pas de fond");
			}
			ficimg=Paths.get(dirtopphoto, listejdr.GetTable(Table.COL_PHOTO, idx)).toString();
			file=new File(ficimg);
			if (file.exists())
			{
				PAimg.Load(ImagePanel.IMG_PHOTO, ficimg);
				BTphoto.setText(new File(ficimg).getName());
				albumphoto.Open_ficonly(file.getParent());
				albumphoto.Selectionne(file.getName());
			}
			else
			{
				PAimg.Load(ImagePanel.IMG_PHOTO, ficimg);
				BTphoto.setText("Pas de photo");
			}
			ficimg=Paths.get(dirtopicone, listejdr.GetTable(Table.COL_ICONE, idx)).toString();
			file=new File(ficimg);
			if (file.exists())
			{
				PAimg.Load(ImagePanel.IMG_ICONE, ficimg);
				BTimgicone.setText(new File(ficimg).getName());
				albumicone.Open_ficonly(file.getParent());
				albumicone.Selectionne(file.getName());
			}
			else
			{
				PAimg.Load(ImagePanel.IMG_ICONE, ficimg);
				BTimgicone.setText("Pas d'icone");
			}
			PAimg.Load(ImagePanel.TAB_SUB1, listesub1, "/");
			PAimg.ModifyCard(ImagePanel.TXT_NUM,listejdr.GetTable(Table.COL_NUM, idx));
			PAimg.ModifyCard(ImagePanel.TXT_REF,listejdr.GetTable(Table.COL_REF, idx));
			PAimg.ModifyCard(ImagePanel.TXT_DESC,listejdr.GetTable(Table.COL_DESC, idx));
			PAimg.ModifyCard(ImagePanel.TXT_STATV,listejdr.GetTable(Table.COL_STATSV, idx));
			PAimg.ModifyCard(ImagePanel.TXT_STATH,listejdr.GetTable(Table.COL_STATSH, idx));
			// Title is COL_NAME plus COL_NAMEUS on a second line when the latter is not empty,
			// e.g. "Gobelin" and "Goblin" give "Gobelin\nGoblin".
			String titre=listejdr.GetTable(Table.COL_NAME, idx);
			if (!listejdr.GetTable(Table.COL_NAMEUS, idx).isEmpty()) titre+="\n"+listejdr.GetTable(Table.COL_NAMEUS, idx);
			PAimg.ModifyCard(ImagePanel.TXT_TITRE,titre);
			PAimg.repaint();
		}
	}

	/**
	 * Loads the selected item of the source list into the new-item editor. The icon path is built
	 * from the source list's own INFO icone directory. A missing icon file
	 * leaves the previous icon and text in place.
	 */
	private void SelectSubcard()
	{
		int idx=LIsrc.getSelectedIndex();
		if (idx>=0)
		{
			TFsubtxt.setText(listesrc.GetTable(Table.COL_NAME, idx));
			String ficimg=Paths.get(listesrcinfos.GetTable(Infotable.INFO_COLDIR, Infotable.INFO_LIGICONE), listesrc.GetTable(Table.COL_ICONE, idx)).toString();
			File file=new File(ficimg);
			if (file.exists())
			{
				LBsubico.setIcon(new ImageIcon(ficimg));
				// The label's text is set to the full icon path because BTsubadd and "MaJ Carte"
				// read it back as the sub row's icon file.
				LBsubico.setText(ficimg);
			}

		}
	}
	/**
	 * Loads the sub row selected in LIsub1 into the editor, so that the next "MaJ Carte" can
	 * overwrite that row with the edited name or icon.
	 */
	private void SelectSubidx()
	{
		int dstidx=LIsub1.getSelectedIndex();
		if (dstidx>=0)
		{
			TFsubtxt.setText(listesub1.GetTable(Subtable.COL_NAME, dstidx));
			// COL_ICONE is used as a file path as it stands. A path that does not exist still
			// yields an ImageIcon, which then shows no image, and the label text keeps the path
			// for the next add or update.
			String iconefic=listesub1.GetTable(Subtable.COL_ICONE,dstidx);
			LBsubico.setIcon(new ImageIcon(iconefic));
			LBsubico.setText(iconefic);
		}
	}


	private JMenuItem MEPRfullscreen;
	private JPanel PAindicateurs;


	/**
	 * Builds the menus, the split-pane columns and every handler, then applies the prefs font and
	 * reopens the last list and form. The reopen calls come last because ChargeListe and
	 * ChargeForm write into components created here.
	 */
	private void initGUI() {
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setBounds(100, 100, 865, 567);
		contentPane = new JPanel();
		contentPane.setPreferredSize(new Dimension(1024, 767));
		contentPane.setMinimumSize(new Dimension(1024, 767));
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		contentPane.setLayout(new BorderLayout(0, 0));

		menuBar = new JMenuBar();
		contentPane.add(menuBar, BorderLayout.NORTH);

		MEfiles = new JMenu("Files");
		MEfiles.setHorizontalAlignment(SwingConstants.TRAILING);
		menuBar.add(MEfiles);

		// Loading a list also stores its file name and folder in prefs and saves them, so the next
		// start reopens the same list; dirlistes is kept with a trailing separator.
		MEFIcharge = new JMenuItem("Charger une liste");
		MEFIcharge.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				filechooser=new JFileChooser();
				filechooser.setCurrentDirectory(new File(prefs.dirlistes));
				filechooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
				filechooser.setDialogTitle("Charger une liste");
				int status=filechooser.showOpenDialog(null);
				if (status==JFileChooser.APPROVE_OPTION) {
					File file=filechooser.getSelectedFile();
					prefs.ficlistes=file.getName();
					prefs.dirlistes=file.getParent()+File.separator;
					prefs.Save(ficprefs);
					ChargeListe(file.getParent(),file.getName());
				}
			}
		});
		MEfiles.add(MEFIcharge);

		// Same pattern for forms: prefs.ficform and prefs.dirform are saved so the form is
		// reopened at start-up.
		MEFIform = new JMenuItem("Charger un form");
		MEFIform.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				filechooser=new JFileChooser();
				filechooser.setCurrentDirectory(new File(prefs.dirform));
				filechooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
				filechooser.setDialogTitle("Charger un form");
				int status=filechooser.showOpenDialog(null);
				if (status==JFileChooser.APPROVE_OPTION) {
					File file=filechooser.getSelectedFile();
					prefs.ficform=file.getName();
					prefs.dirform=file.getParent()+File.separator;
					prefs.Save(ficprefs);
					ChargeForm(file.getParent(),file.getName());
				}
			}
		});
		MEfiles.add(MEFIform);


		// Ctrl+Q exits at once without calling SauveListe.
		MEFIquit = new JMenuItem("Quit");
		MEFIquit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.CTRL_MASK));
		MEFIquit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.out.println("Au revoir.");
				System.exit(0);
			}
		});
		MEfiles.add(MEFIquit);

		MEtemplates = new JMenu("Templates");
		menuBar.add(MEtemplates);

		// Writes a new Forms instance to the chosen path, proposing its default ficpath as the
		// file name; the new form is not loaded into the editor.
		METPform = new JMenuItem("Créer un form minimal");
		METPform.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Forms tplform=new Forms();
				filechooser=new JFileChooser();
				filechooser.setCurrentDirectory(new File(prefs.dirform));
				filechooser.setSelectedFile(new File(tplform.ficpath));
				filechooser.setDialogTitle("Créer un form minimal");
				int status=filechooser.showSaveDialog(null);
				if (status==JFileChooser.APPROVE_OPTION) {
					File file=filechooser.getSelectedFile();
					tplform.ficpath=file.getAbsolutePath();
					tplform.Save(tplform.ficpath);
				}
			}
		});
		MEtemplates.add(METPform);
		METPliste = new JMenuItem("Créer une liste minimale");
		METPliste.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A new list gets the default LISTE rows followed by the INFO rows. They hold the
				// prefs directories in the same order that ChargeListe reads.
				Table tplliste=new Table();
				Infotable tmptab=new Infotable();
				tmptab.PutTable(Infotable.INFO_COLDIR, Infotable.INFO_LIGFOND, prefs.dirfond);
				tmptab.PutTable(Infotable.INFO_COLDIR, Infotable.INFO_LIGPHOTO, prefs.dirphoto);
				tmptab.PutTable(Infotable.INFO_COLDIR, Infotable.INFO_LIGICONE, prefs.diricone);
				filechooser=new JFileChooser();
				filechooser.setCurrentDirectory(new File(prefs.dirlistes));
				filechooser.setSelectedFile(new File(tplliste.ficpath));
				filechooser.setDialogTitle("Créer une liste minimale");
				int status=filechooser.showSaveDialog(null);
				if (status==JFileChooser.APPROVE_OPTION) {
					File file=filechooser.getSelectedFile();
					tplliste.ficpath=file.getAbsolutePath();
					// Both write results are gathered and shown in one dialog if either reported
					// an error; the new list is not opened.
					String errmsg=tplliste.Save("LISTE",tplliste.ficpath);
					String err=tmptab.Append("INFO",tplliste.ficpath);
					if (!err.isEmpty()) errmsg+="\n\n===================================================================\n"+err;
					if (!errmsg.isEmpty()) JOptionPane.showMessageDialog(new JFrame(), errmsg, "I/O Error",JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		MEtemplates.add(METPliste);

		MEPrefs = new JMenu("Prefs");
		menuBar.add(MEPrefs);

		// Edits prefs.txtfont, stored as name:style:size. Text fields get that font only in
		// initGUI, so a change shows from the next start.
		MEPRfont= new JMenuItem("Change UI font");
		MEPRfont.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				fontchooser=new JFontChooser();
				int result;
				int idx1=prefs.txtfont.indexOf(':');
				int idx2=prefs.txtfont.indexOf(':',idx1+1);
				String txtftname	=prefs.txtfont.substring(0, idx1);
				String txtftst	=prefs.txtfont.substring(idx1+1, idx2);
				String txtftsz	=prefs.txtfont.substring(idx2+1, prefs.txtfont.length());
				Font txtfont=new Font(txtftname, Integer.parseInt(txtftst), Integer.parseInt(txtftsz));

				fontchooser.setSelectedFont(txtfont);
				result=fontchooser.showDialog(null);
				// A chooser result of 0 is taken as acceptance; any other value leaves prefs
				// unchanged.
				if (result == 0)
				{
					Font font=fontchooser.getSelectedFont();
					prefs.txtfont=font.getName()+':'+font.getStyle()+':'+font.getSize();
					prefs.Save(ficprefs);
				}
			}
		});
		MEPrefs.add(MEPRfont);

		// Ctrl+F toggles between maximized and normal size. tmpframe is needed because this inside
		// the listener would refer to the listener, not the frame.
		MEPRfullscreen = new JMenuItem("Full screen");
		final JFrame tmpframe=this;
		MEPRfullscreen.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_MASK));
		MEPRfullscreen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (tmpframe.getExtendedState() !=JFrame.MAXIMIZED_BOTH) tmpframe.setExtendedState(JFrame.MAXIMIZED_BOTH);
				else tmpframe.setExtendedState(JFrame.NORMAL);
			}
		});
		MEPrefs.add(MEPRfullscreen);

		MEsave = new JMenu("Save");
		menuBar.add(MEsave);

		// Ctrl+S here and the Sauver Liste button both call SauveListe.
		MEFISauveListe = new JMenuItem("Sauver la liste");
		MEsave.add(MEFISauveListe);
		MEFISauveListe.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK));
		MEFISauveListe.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SauveListe();
			}
		});

		MEhelp = new JMenu("Help");
		menuBar.add(MEhelp);

		MEHEabout = new JMenuItem("About");
		MEHEabout.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				aboutwin.setVisible(true);
			}
		});

		MEhelp.add(MEHEabout);

		// Four columns nest in three split panes: PAform on the left, then splitcol1 holding the
		// PAimg preview and splitcol2, which holds the PAcarte card editor and the PAsrclist
		// source list.
		splitcol0 = new JSplitPane();
		contentPane.add(splitcol0, BorderLayout.CENTER);
		splitcol0.setMinimumSize(new Dimension(0, 0));
		splitcol0.setPreferredSize(new Dimension(1024, 767));

		splitcol1 = new JSplitPane();
		// resizeWeight 1.0 gives all extra width to the left side, so the preview grows with the
		// window while the editor and source list keep their size.
		splitcol1.setResizeWeight(1.0);
		splitcol0.setRightComponent(splitcol1);
		splitcol1.setMinimumSize(new Dimension(0, 0));
		splitcol1.setPreferredSize(new Dimension(750, 767));
		splitcol1.setAutoscrolls(true);

		splitcol2 = new JSplitPane();
		splitcol2.setResizeWeight(1.0);
		splitcol2.setPreferredSize(new Dimension(400, 500));
		splitcol2.setMinimumSize(new Dimension(25, 767));
		splitcol1.setRightComponent(splitcol2);

		PAcarte = new JPanel();
		splitcol2.setLeftComponent(PAcarte);
		PAcarte.setMinimumSize(new Dimension(300, 767));
		PAcarte.setPreferredSize(new Dimension(300, 767));
		PAcarte.setBorder(new EmptyBorder(0, 2, 0, 0));
		PAcarte.setLayout(new BorderLayout(0, 0));

		PAHead = new JPanel();
		PAcarte.add(PAHead, BorderLayout.NORTH);
		PAHead.setLayout(new BoxLayout(PAHead, BoxLayout.Y_AXIS));

		PanelCarteBoutons = new JPanel();
		PAHead.add(PanelCarteBoutons);
		PanelCarteBoutons.setBorder(null);
		PanelCarteBoutons.setLayout(new GridLayout(0, 2, 0, 0));

		CABTsauvercarte = new JButton("Sauver Liste");
		CABTsauvercarte.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SauveListe();
			}
		});

		// Copies the edit fields and the preview's current image paths into the selected card row,
		// syncs its sub rows into listejdrsub and refreshes the preview. Nothing is written to
		// disk; SauveListe does that.
		CABTmaj = new JButton("MaJ Carte");
		CABTmaj.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				int idx=LIobjets.getSelectedIndex();
				if (idx>=0)
				{
					// The old name and icon are kept to decide at the end whether the card list
					// must be rebuilt.
					String tmptxt=listejdr.GetTable(Table.COL_NAME, idx);
					String tmpico=listejdr.GetTable(Table.COL_ICONE, idx);
					listejdr.PutTable(Table.COL_NUM, idx, CATFnum.getText());
					listejdr.PutTable(Table.COL_NAME, idx, CATFnom.getText());
					listejdr.PutTable(Table.COL_NAMEUS, idx, CATFname.getText());
					listejdr.PutTable(Table.COL_DESC, idx, CATAdesc.getText());
					listejdr.PutTable(Table.COL_STATSV, idx, CATAstatsv.getText());
					listejdr.PutTable(Table.COL_STATSH, idx, CATAstatsh.getText());
					listejdr.PutTable(Table.COL_REF, idx, CATFref.getText());
					// Image paths are stored relative to their directory by removing the directory
					// string, taken literally. The removal works only when the path contains the
					// directory.
					listejdr.PutTable(Table.COL_FOND, idx, PAimg.pathfond.replace(dirtopfond, ""));
					listejdr.PutTable(Table.COL_PHOTO, idx, PAimg.pathphoto.replace(dirtopphoto, ""));
					listejdr.PutTable(Table.COL_ICONE, idx, PAimg.pathicone.replace(dirtopicone, ""));

					// listejdrsub holds every card's sub rows keyed by COL_SUBIDX, and listesub1
					// holds this card's edited copy. An emptied copy deletes the card's stored
					// rows and clears its index.
					String subidx=listejdr.GetTable(Table.COL_SUBIDX, idx);
					if (listesub1.nblig<=0)
					{
						if (!subidx.isEmpty())
						{
							listejdrsub.ColnumPurge(Subtable.COL_SUBIDX,subidx);
							subidx="";
						}
					}
					else
					{
						if (subidx.isEmpty())
						{
							// A card that had no sub rows gets a fresh index from NewSubidx; its
							// subidxsel value becomes the card's COL_SUBIDX.
							listesub1.NewSubidx();
							subidx=listesub1.subidxsel+"";
						}
						else
						{
							// The copy is tagged with the card's index through SetSubidx and the
							// old rows are purged, so the append below replaces them instead of
							// adding a second set.
							listesub1.SetSubidx(subidx);
							listejdrsub.ColnumPurge(Subtable.COL_SUBIDX,subidx);
						}
						// If a sub row is selected, the editor's name and icon path overwrite it
						// before the copy is appended.
						int dstidx=LIsub1.getSelectedIndex();
						if (dstidx>=0)
						{
							String iconefic=LBsubico.getText();
							listesub1.PutTable(Subtable.COL_NAME,dstidx,TFsubtxt.getText());
							listesub1.PutTable(Subtable.COL_ICONE,dstidx,iconefic);
							LIsub1.setModel(listesub1.ListeIcones("/"));
							LIsub1.repaint();
						}
						listejdrsub.ColnumAppendTable(Subtable.COL_SUBIDX, subidx, listesub1);
					}
					listejdr.PutTable(Table.COL_SUBIDX, idx,subidx);

					PAimg.ModifyCard(ImagePanel.TXT_NUM,listejdr.GetTable(Table.COL_NUM, idx));
					PAimg.ModifyCard(ImagePanel.TXT_REF,listejdr.GetTable(Table.COL_REF, idx));
					PAimg.ModifyCard(ImagePanel.TXT_DESC,listejdr.GetTable(Table.COL_DESC, idx));
					PAimg.ModifyCard(ImagePanel.TXT_STATV,listejdr.GetTable(Table.COL_STATSV, idx));
					PAimg.ModifyCard(ImagePanel.TXT_STATH,listejdr.GetTable(Table.COL_STATSH, idx));
					String titre=listejdr.GetTable(Table.COL_NAME, idx);
					if (!listejdr.GetTable(Table.COL_NAMEUS, idx).isEmpty()) titre+="\n"+listejdr.GetTable(Table.COL_NAMEUS, idx);
					PAimg.ModifyCard(ImagePanel.TXT_TITRE,titre);

					PAimg.Load(ImagePanel.TAB_SUB1, listesub1, "/");
					PAimg.repaint();
					// The card list is rebuilt only when the name or icon changed, and the
					// selection is put back on idx so the same card stays shown.
					if (!tmptxt.equals(CATFnom.getText()) || !tmpico.equals(PAimg.pathicone.replace(dirtopicone, "")))
					{
						LIobjets.setModel(listejdr.ListeIcones(dirtopicone));
						LIobjets.repaint();
						LIobjets.setSelectedIndex(idx);
					}

				}
			}
		});
		PanelCarteBoutons.add(CABTmaj);
		PanelCarteBoutons.add(CABTsauvercarte);

		lblDeck = new JLabel("Deck");
		PAHead.add(lblDeck);

		// Read into the preview's fond_masque by SelectCard and stored as the INFO mask row by
		// SauveListe.
		chckbxFondEnMasque = new JCheckBox("Fond en masque");
		PAHead.add(chckbxFondEnMasque);

		PanelDirBoutons = new JPanel();
		PAHead.add(PanelDirBoutons);
		GridBagLayout gbl_PanelDirBoutons = new GridBagLayout();
		gbl_PanelDirBoutons.columnWeights = new double[]{1.0,0.0,Double.MIN_VALUE};
		gbl_PanelDirBoutons.rowWeights = new double[]{0.0,0.0,0.0};
		PanelDirBoutons.setLayout(gbl_PanelDirBoutons);

		lblDirFond = new JLabel("Dir Fond");
		GridBagConstraints gbc_lblDirFond = new GridBagConstraints();
		gbc_lblDirFond.weightx = 1.0;
		gbc_lblDirFond.insets = new Insets(0, 0, 5, 5);
		gbc_lblDirFond.gridx = 0;
		gbc_lblDirFond.gridy = 0;
		PanelDirBoutons.add(lblDirFond, gbc_lblDirFond);

		// Picks the fond directory for this session. From then on it changes how the card rows'
		// fond names resolve, and it is saved in the list's INFO rows, not in prefs.
		CABTdirtopfond = new JButton(dirtopfond);
		CABTdirtopfond.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				filechooser=new JFileChooser();
				filechooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				filechooser.setCurrentDirectory(new File(dirtopfond));
				int status=filechooser.showOpenDialog(null);
				if (status==JFileChooser.APPROVE_OPTION) {
					File file=filechooser.getSelectedFile();
					dirtopfond=file.getAbsolutePath();
					CABTdirtopfond.setText(dirtopfond);
				}
			}
		});
		GridBagConstraints gbc_CABTdirtopfond = new GridBagConstraints();
		gbc_CABTdirtopfond.fill = GridBagConstraints.HORIZONTAL;
		gbc_CABTdirtopfond.weightx = 10.0;
		gbc_CABTdirtopfond.insets = new Insets(0, 0, 5, 0);
		gbc_CABTdirtopfond.gridwidth = 3;
		gbc_CABTdirtopfond.gridx = 1;
		gbc_CABTdirtopfond.gridy = 0;
		PanelDirBoutons.add(CABTdirtopfond, gbc_CABTdirtopfond);

		lblDirPhoto = new JLabel("Dir Photo");
		GridBagConstraints gbc_lblDirPhoto = new GridBagConstraints();
		gbc_lblDirPhoto.weightx = 1.0;
		gbc_lblDirPhoto.insets = new Insets(0, 0, 5, 5);
		gbc_lblDirPhoto.gridx = 0;
		gbc_lblDirPhoto.gridy = 1;
		PanelDirBoutons.add(lblDirPhoto, gbc_lblDirPhoto);

		// Same as the fond button, for the photo directory.
		CABTdirtopphoto = new JButton(dirtopphoto);
		CABTdirtopphoto.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				filechooser=new JFileChooser();
				filechooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				filechooser.setCurrentDirectory(new File(dirtopphoto));
				int status=filechooser.showOpenDialog(null);
				if (status==JFileChooser.APPROVE_OPTION) {
					File file=filechooser.getSelectedFile();
					dirtopphoto=file.getAbsolutePath();
					CABTdirtopphoto.setText(dirtopphoto);
				}
			}
		});
		GridBagConstraints gbc_CABTdirtopphoto = new GridBagConstraints();
		gbc_CABTdirtopphoto.insets = new Insets(0, 0, 5, 0);
		gbc_CABTdirtopphoto.gridwidth = 3;
		gbc_CABTdirtopphoto.fill = GridBagConstraints.HORIZONTAL;
		gbc_CABTdirtopphoto.weightx = 10.0;
		gbc_CABTdirtopphoto.gridx = 1;
		gbc_CABTdirtopphoto.gridy = 1;
		PanelDirBoutons.add(CABTdirtopphoto, gbc_CABTdirtopphoto);

		lblDirIcone = new JLabel("Dir Icone");
		GridBagConstraints gbc_lblDirIcone = new GridBagConstraints();
		gbc_lblDirIcone.insets = new Insets(0, 0, 0, 5);
		gbc_lblDirIcone.gridx = 0;
		gbc_lblDirIcone.gridy = 2;
		PanelDirBoutons.add(lblDirIcone, gbc_lblDirIcone);

		// Same as the fond button, for the icone directory.
		CABTdirtopicone = new JButton(dirtopicone);
		CABTdirtopicone.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				filechooser=new JFileChooser();
				filechooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				filechooser.setCurrentDirectory(new File(dirtopicone));
				int status=filechooser.showOpenDialog(null);
				if (status==JFileChooser.APPROVE_OPTION) {
					File file=filechooser.getSelectedFile();
					dirtopicone=file.getAbsolutePath();
					CABTdirtopicone.setText(dirtopicone);
				}
			}
		});
		GridBagConstraints gbc_CABTdirtopicone = new GridBagConstraints();
		gbc_CABTdirtopicone.gridwidth = 3;
		gbc_CABTdirtopicone.fill = GridBagConstraints.HORIZONTAL;
		gbc_CABTdirtopicone.insets = new Insets(0, 0, 5, 0);
		gbc_CABTdirtopicone.gridx = 1;
		gbc_CABTdirtopicone.gridy = 2;
		PanelDirBoutons.add(CABTdirtopicone, gbc_CABTdirtopicone);

		CALBcarte= new JLabel("Carte");
		PAHead.add(CALBcarte);

		// Three rows, fond, photo and icone, each with a label, a previous button, a file button
		// and a next button in grid columns 0 to 3.
		PAButimgfic = new JPanel();
		PAHead.add(PAButimgfic);
		GridBagLayout gbl_PAButimgfic = new GridBagLayout();
		gbl_PAButimgfic.columnWidths = new int[4];
		gbl_PAButimgfic.rowHeights = new int[3];
		gbl_PAButimgfic.columnWeights = new double[]{1.0,0.0,1.0,0.0};
		gbl_PAButimgfic.rowWeights = new double[]{0.0,0.0,1.0};
		PAButimgfic.setLayout(gbl_PAButimgfic);

		lblFond = new JLabel("Fond");
		GridBagConstraints gbc_lblFond = new GridBagConstraints();
		gbc_lblFond.weightx = 1.0;
		gbc_lblFond.anchor = GridBagConstraints.WEST;
		gbc_lblFond.insets = new Insets(0, 0, 5, 5);
		gbc_lblFond.gridx = 0;
		gbc_lblFond.gridy = 0;
		PAButimgfic.add(lblFond, gbc_lblFond);
		lblFond.setAlignmentX(0.5f);
		lblFond.setHorizontalAlignment(SwingConstants.CENTER);
		lblFond.setAlignmentY(0.0f);

		// Steps albumfond back and loads that file into the preview; the card row keeps its old
		// fond until "MaJ Carte" copies PAimg.pathfond.
		BTprevfond = new JButton("");
		BTprevfond.setMinimumSize(new Dimension(34, 34));
		BTprevfond.setPreferredSize(new Dimension(34, 34));
		BTprevfond.setIcon(new ImageIcon(Jdrdeck.class.getResource("/icons/but_ouest.png")));
		BTprevfond.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				albumfond.Precedent();
				ficimgfond=Paths.get(albumfond.dirtop,albumfond.ficsel).toString();
				PAimg.Load(ImagePanel.IMG_FOND, ficimgfond);
				PAimg.repaint();
				BTimgfond.setText(albumfond.ficsel);
			}
		});

		GridBagConstraints gbc_BTprevfond = new GridBagConstraints();
		gbc_BTprevfond.weightx = 1.0;
		gbc_BTprevfond.insets = new Insets(0, 0, 5, 5);
		gbc_BTprevfond.gridx = 1;
		gbc_BTprevfond.gridy = 0;
		PAButimgfic.add(BTprevfond, gbc_BTprevfond);

		// Forward counterpart of the previous button; the button text shows only the file name.
		BTnextfond = new JButton("");
		BTnextfond.setPreferredSize(new Dimension(34, 34));
		BTnextfond.setMinimumSize(new Dimension(34, 34));
		BTnextfond.setIcon(new ImageIcon(Jdrdeck.class.getResource("/icons/but_est.png")));
		BTnextfond.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				albumfond.Suivant();
				ficimgfond=Paths.get(albumfond.dirtop,albumfond.ficsel).toString();
				PAimg.Load(ImagePanel.IMG_FOND, ficimgfond);
				PAimg.repaint();
				BTimgfond.setText(albumfond.ficsel);
			}
		});

		GridBagConstraints gbc_BTnextfond = new GridBagConstraints();
		gbc_BTnextfond.weightx = 1.0;
		gbc_BTnextfond.insets = new Insets(0, 0, 5, 0);
		gbc_BTnextfond.gridx = 3;
		gbc_BTnextfond.gridy = 0;
		PAButimgfic.add(BTnextfond, gbc_BTnextfond);

		BTimgfond = new JButton("imagefond.png");
		GridBagConstraints gbc_BTimgfond = new GridBagConstraints();
		gbc_BTimgfond.weightx = 10.0;
		gbc_BTimgfond.insets = new Insets(0, 0, 5, 5);
		gbc_BTimgfond.fill = GridBagConstraints.HORIZONTAL;
		gbc_BTimgfond.gridx = 2;
		gbc_BTimgfond.gridy = 0;
		PAButimgfic.add(BTimgfond, gbc_BTimgfond);
		BTimgfond.setAlignmentX(0.5f);
		// Choosing a file loads it into the preview and reopens albumfond on its folder, so
		// prev/next then browse its siblings.
		BTimgfond.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				filechooser=new JFileChooser();
				filechooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
				filechooser.setCurrentDirectory(new File(dirtopfond));
				// The dialog opens in the album's folder once one is set, else in dirtopfond; the
				// earlier setCurrentDirectory call is overridden by the next one.
				String curdir=dirtopfond;
				if (!albumfond.dirtop.isEmpty()) curdir=albumfond.dirtop;
				filechooser.setCurrentDirectory(new File(curdir));
				int status=filechooser.showOpenDialog(null);
				if (status==JFileChooser.APPROVE_OPTION) {
					File file=filechooser.getSelectedFile();
					ficimgfond=file.getAbsolutePath();
					PAimg.Load(ImagePanel.IMG_FOND, ficimgfond);
					PAimg.repaint();
					BTimgfond.setText(file.getName());
					albumfond.Open_ficonly(file.getParent());
					albumfond.Selectionne(file.getName());
				}
			}
		});

		lblPhoto = new JLabel("Photo");
		lblPhoto.setHorizontalAlignment(SwingConstants.CENTER);
		lblPhoto.setAlignmentY(0.0f);
		lblPhoto.setAlignmentX(0.5f);
		GridBagConstraints gbc_lblPhoto = new GridBagConstraints();
		gbc_lblPhoto.weightx = 1.0;
		gbc_lblPhoto.insets = new Insets(0, 0, 5, 5);
		gbc_lblPhoto.gridx = 0;
		gbc_lblPhoto.gridy = 1;
		PAButimgfic.add(lblPhoto, gbc_lblPhoto);

		// Photo browsing works like the fond buttons, with albumphoto and ficimgphoto.
		BTprevphoto = new JButton("");
		BTprevphoto.setPreferredSize(new Dimension(34, 34));
		BTprevphoto.setMinimumSize(new Dimension(34, 34));
		BTprevphoto.setIcon(new ImageIcon(Jdrdeck.class.getResource("/icons/but_ouest.png")));
		BTprevphoto.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				albumphoto.Precedent();
				ficimgphoto=Paths.get(albumphoto.dirtop,albumphoto.ficsel).toString();
				PAimg.Load(ImagePanel.IMG_PHOTO, ficimgphoto);
				PAimg.repaint();
				BTphoto.setText(albumphoto.ficsel);
			}
		});
		GridBagConstraints gbc_BTprevphoto = new GridBagConstraints();
		gbc_BTprevphoto.weightx = 1.0;
		gbc_BTprevphoto.insets = new Insets(0, 0, 5, 5);
		gbc_BTprevphoto.gridx = 1;
		gbc_BTprevphoto.gridy = 1;
		PAButimgfic.add(BTprevphoto, gbc_BTprevphoto);

		BTnextphoto = new JButton("");
		BTnextphoto.setPreferredSize(new Dimension(34, 34));
		BTnextphoto.setMinimumSize(new Dimension(34, 34));
		BTnextphoto.setIcon(new ImageIcon(Jdrdeck.class.getResource("/icons/but_est.png")));
		BTnextphoto.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				albumphoto.Suivant();
				ficimgphoto=Paths.get(albumphoto.dirtop,albumphoto.ficsel).toString();
				PAimg.Load(ImagePanel.IMG_PHOTO, ficimgphoto);
				PAimg.repaint();
				BTphoto.setText(albumphoto.ficsel);
			}
		});

		GridBagConstraints gbc_BTnextphoto = new GridBagConstraints();
		gbc_BTnextphoto.weightx = 1.0;
		gbc_BTnextphoto.insets = new Insets(0, 0, 5, 0);
		gbc_BTnextphoto.gridx = 3;
		gbc_BTnextphoto.gridy = 1;
		PAButimgfic.add(BTnextphoto, gbc_BTnextphoto);

		BTphoto = new JButton("photo.png");
		BTphoto.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				filechooser=new JFileChooser();
				filechooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
				String curdir=dirtopphoto;
				if (!albumphoto.dirtop.isEmpty()) curdir=albumphoto.dirtop;
				filechooser.setCurrentDirectory(new File(curdir));
				int status=filechooser.showOpenDialog(null);
				if (status==JFileChooser.APPROVE_OPTION) {
					File file=filechooser.getSelectedFile();
					ficimgphoto=file.getAbsolutePath();
					PAimg.Load(ImagePanel.IMG_PHOTO, ficimgphoto);
					PAimg.repaint();
					BTphoto.setText(file.getName());
					albumphoto.Open_ficonly(file.getParent());
					albumphoto.Selectionne(file.getName());
				}
			}
		});
		BTphoto.setAlignmentX(0.5f);
		GridBagConstraints gbc_BTphoto = new GridBagConstraints();
		gbc_BTphoto.weightx = 10.0;
		gbc_BTphoto.insets = new Insets(0, 0, 5, 5);
		gbc_BTphoto.fill = GridBagConstraints.HORIZONTAL;
		gbc_BTphoto.gridx = 2;
		gbc_BTphoto.gridy = 1;
		PAButimgfic.add(BTphoto, gbc_BTphoto);

		lblIcon = new JLabel("Icon");
		GridBagConstraints gbc_lblIcon = new GridBagConstraints();
		gbc_lblIcon.insets = new Insets(0, 0, 0, 5);
		gbc_lblIcon.gridx = 0;
		gbc_lblIcon.gridy = 2;
		PAButimgfic.add(lblIcon, gbc_lblIcon);

		// Icon browsing works like the fond buttons; the card list shows the new icon only after
		// "MaJ Carte" stores it.
		BTprevicon = new JButton("");
		BTprevicon.setPreferredSize(new Dimension(34, 34));
		BTprevicon.setMinimumSize(new Dimension(34, 34));
		BTprevicon.setIcon(new ImageIcon(Jdrdeck.class.getResource("/icons/but_ouest.png")));
		BTprevicon.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				albumicone.Precedent();
				ficimgicone=Paths.get(albumicone.dirtop,albumicone.ficsel).toString();
				PAimg.Load(ImagePanel.IMG_ICONE, ficimgicone);
				PAimg.repaint();
				BTimgicone.setText(albumicone.ficsel);
			}
		});
		GridBagConstraints gbc_BTprevicon = new GridBagConstraints();
		gbc_BTprevicon.insets = new Insets(0, 0, 5, 5);
		gbc_BTprevicon.gridx = 1;
		gbc_BTprevicon.gridy = 2;
		PAButimgfic.add(BTprevicon, gbc_BTprevicon);

		BTnexticon = new JButton("");
		BTnexticon.setPreferredSize(new Dimension(34, 34));
		BTnexticon.setMinimumSize(new Dimension(34, 34));
		BTnexticon.setIcon(new ImageIcon(Jdrdeck.class.getResource("/icons/but_est.png")));
		BTnexticon.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				albumicone.Suivant();
				ficimgicone=Paths.get(albumicone.dirtop,albumicone.ficsel).toString();
				PAimg.Load(ImagePanel.IMG_ICONE, ficimgicone);
				PAimg.repaint();
				BTimgicone.setText(albumicone.ficsel);
			}
		});

		GridBagConstraints gbc_BTnexticon = new GridBagConstraints();
		gbc_BTnexticon.insets = new Insets(0, 0, 5, 0);
		gbc_BTnexticon.gridx = 3;
		gbc_BTnexticon.gridy = 2;
		PAButimgfic.add(BTnexticon, gbc_BTnexticon);

		BTimgicone = new JButton("icone.png");
		BTimgicone.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				filechooser=new JFileChooser();
				filechooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
				String curdir=dirtopicone;
				if (!albumicone.dirtop.isEmpty()) curdir=albumicone.dirtop;
				filechooser.setCurrentDirectory(new File(curdir));
				int status=filechooser.showOpenDialog(null);
				if (status==JFileChooser.APPROVE_OPTION) {
					File file=filechooser.getSelectedFile();
					ficimgicone=file.getAbsolutePath();
					PAimg.Load(ImagePanel.IMG_ICONE, ficimgicone);
					PAimg.repaint();
					BTimgicone.setText(file.getName());
					albumicone.Open_ficonly(file.getParent());
					albumicone.Selectionne(file.getName());
				}
			}
		});
		GridBagConstraints gbc_BTimgicone = new GridBagConstraints();
		gbc_BTimgicone.fill = GridBagConstraints.HORIZONTAL;
		gbc_BTimgicone.insets = new Insets(0, 0, 5, 5);
		gbc_BTimgicone.gridx = 2;
		gbc_BTimgicone.gridy = 2;
		PAButimgfic.add(BTimgicone, gbc_BTimgicone);


		// Name, Nom and Num labels and fields run left to right in columns 0 to 2, with Ref below
		// spanning columns 1 and 2.
		PanelNomCarte = new JPanel();
		PanelNomCarte.setAlignmentY(0.0f);
		PAHead.add(PanelNomCarte);
		GridBagLayout gbl_PanelNomCarte = new GridBagLayout();
		gbl_PanelNomCarte.columnWeights = new double[]{0.0, 1.0, 1.0};
		gbl_PanelNomCarte.rowWeights = new double[]{0.0, 0.0, 0.0};
		PanelNomCarte.setLayout(gbl_PanelNomCarte);

		CALBnum = new JLabel("Num");
		GridBagConstraints gbc_CALBnum = new GridBagConstraints();
		gbc_CALBnum.weightx = 1.0;
		gbc_CALBnum.anchor = GridBagConstraints.NORTH;
		gbc_CALBnum.insets = new Insets(0, 0, 5, 5);
		gbc_CALBnum.gridx = 2;
		gbc_CALBnum.gridy = 0;
		PanelNomCarte.add(CALBnum, gbc_CALBnum);

		lblNom = new JLabel("Nom");
		GridBagConstraints gbc_lblNom = new GridBagConstraints();
		gbc_lblNom.insets = new Insets(0, 0, 5, 5);
		gbc_lblNom.gridx = 1;
		gbc_lblNom.gridy = 0;
		PanelNomCarte.add(lblNom, gbc_lblNom);

		lblName = new JLabel("Name");
		GridBagConstraints gbc_lblName = new GridBagConstraints();
		gbc_lblName.anchor = GridBagConstraints.NORTH;
		gbc_lblName.insets = new Insets(0, 0, 5, 0);
		gbc_lblName.gridx = 0;
		gbc_lblName.gridy = 0;
		PanelNomCarte.add(lblName, gbc_lblName);

		CATFnum = new JTextField();
		CATFnum.setText("0000");
		CATFnum.setColumns(4);
		GridBagConstraints gbc_CATFnum = new GridBagConstraints();
		gbc_CATFnum.weightx = 1.0;
		gbc_CATFnum.anchor = GridBagConstraints.WEST;
		gbc_CATFnum.fill = GridBagConstraints.HORIZONTAL;
		gbc_CATFnum.insets = new Insets(0, 0, 5, 5);
		gbc_CATFnum.gridx = 2;
		gbc_CATFnum.gridy = 1;
		PanelNomCarte.add(CATFnum, gbc_CATFnum);

		CATFnom = new JTextField();
		CATFnom.setText("Nom");
		CATFnom.setColumns(10);
		GridBagConstraints gbc_CATFnom = new GridBagConstraints();
		gbc_CATFnom.fill = GridBagConstraints.HORIZONTAL;
		gbc_CATFnom.insets = new Insets(0, 0, 5, 5);
		gbc_CATFnom.gridx = 1;
		gbc_CATFnom.gridy = 1;
		PanelNomCarte.add(CATFnom, gbc_CATFnom);

		CATFname = new JTextField();
		CATFname.setText("Name");
		CATFname.setColumns(10);
		GridBagConstraints gbc_CATFname = new GridBagConstraints();
		gbc_CATFname.insets = new Insets(0, 0, 5, 0);
		gbc_CATFname.anchor = GridBagConstraints.EAST;
		gbc_CATFname.fill = GridBagConstraints.HORIZONTAL;
		gbc_CATFname.gridx = 0;
		gbc_CATFname.gridy = 1;
		PanelNomCarte.add(CATFname, gbc_CATFname);

		lblRef = new JLabel("Ref ");
		GridBagConstraints gbc_lblRef = new GridBagConstraints();
		gbc_lblRef.anchor = GridBagConstraints.EAST;
		gbc_lblRef.insets = new Insets(0, 0, 0, 5);
		gbc_lblRef.gridx = 0;
		gbc_lblRef.gridy = 2;
		PanelNomCarte.add(lblRef, gbc_lblRef);

		CATFref = new JTextField();
		CATFref.setText("Name");
		CATFref.setColumns(10);
		GridBagConstraints gbc_CATFref = new GridBagConstraints();
		gbc_CATFref.gridwidth = 2;
		gbc_CATFref.fill = GridBagConstraints.HORIZONTAL;
		gbc_CATFref.gridx = 1;
		gbc_CATFref.gridy = 2;
		PanelNomCarte.add(CATFref, gbc_CATFref);

		// Desc, StatsH, StatsV and SubList tabs; the first three hold the texts that "MaJ Carte"
		// copies into the card row.
		tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		
		PAcarte.add(tabbedPane, BorderLayout.CENTER);
		tabbedPane.setPreferredSize(new Dimension(300, 350));
		tabbedPane.setMinimumSize(new Dimension(300, 350));
		
		PAdesc = new JPanel();
		tabbedPane.addTab("Desc", null, PAdesc, null);
		PAdesc.setLayout(new BoxLayout(PAdesc, BoxLayout.Y_AXIS));
		
		SBdesc = new JScrollPane();
		PAdesc.add(SBdesc);
		SBdesc.setPreferredSize(new Dimension(100,900));
		CATAdesc = new JTextArea();
		CATAdesc.setLineWrap(true);
		CATAdesc.setText("Desc");
		SBdesc.setViewportView(CATAdesc);
		PAdesc.setFocusTraversalPolicy(new FocusTraversalOnArray(new Component[]{SBdesc, CATAdesc}));
		
		PAstatsh = new JPanel();
		tabbedPane.addTab("StatsH", null, PAstatsh, null);
		PAstatsh.setPreferredSize(new Dimension(1000,400));
		PAstatsh.setMinimumSize(new Dimension(1000,20));
		PAstatsh.setLayout(new BoxLayout(PAstatsh, BoxLayout.Y_AXIS));
		
		SBstatsh = new JScrollPane();
		PAstatsh.add(SBstatsh);
		SBstatsh.setPreferredSize(new Dimension(100,900));
		CATAstatsh = new JTextArea();
		CATAstatsh.setLineWrap(true);
		CATAstatsh.setText("STATS H");
		SBstatsh.setViewportView(CATAstatsh);
		
		PAstatsv = new JPanel();
		tabbedPane.addTab("StatsV", null, PAstatsv, null);
		PAstatsv.setPreferredSize(new Dimension(1000,400));
		PAstatsv.setMinimumSize(new Dimension(1000,20));
		PAstatsv.setLayout(new BoxLayout(PAstatsv, BoxLayout.Y_AXIS));
		
		SBstatsv = new JScrollPane();
		PAstatsv.add(SBstatsv);
		SBstatsv.setPreferredSize(new Dimension(100,900));
		CATAstatsv = new JTextArea();
		CATAstatsv.setLineWrap(true);
		CATAstatsv.setText("STATS V");
		SBstatsv.setViewportView(CATAstatsv);
		
		PAsub = new JPanel();
		tabbedPane.addTab("SubList", null, PAsub, null);
		PAsub.setLayout(new BorderLayout(0, 0));
		
		PAsubmodif = new JPanel();
		PAsub.add(PAsubmodif, BorderLayout.NORTH);
		PAsubmodif.setLayout(new BoxLayout(PAsubmodif, BoxLayout.Y_AXIS));
		
		// Editor for one sub item: LBsubico shows the icon and keeps its full path as text,
		// TFsubtxt holds the name.
		PAnewitem = new JPanel();
		PAnewitem.setAlignmentX(0.0f);
		PAnewitem.setPreferredSize(new Dimension(300, 100));
		PAnewitem.setMinimumSize(new Dimension(300, 100));
		PAsubmodif.add(PAnewitem);
		PAnewitem.setLayout(new BoxLayout(PAnewitem, BoxLayout.Y_AXIS));
		
		LBsubico = new JLabel("icone");
		LBsubico.setPreferredSize(new Dimension(300, 64));
		LBsubico.setMinimumSize(new Dimension(300, 64));
		LBsubico.setIcon(new ImageIcon(Jdrdeck.class.getResource("/icons/noicon.png")));
		PAnewitem.add(LBsubico);
		
		TFsubtxt = new JTextField();
		TFsubtxt.setAlignmentX(0.0f);
		PAnewitem.add(TFsubtxt);
		TFsubtxt.setColumns(10);
		
		PAsubbuttons = new JPanel();
		PAsubbuttons.setPreferredSize(new Dimension(300, 34));
		PAsubbuttons.setMinimumSize(new Dimension(300, 34));
		PAsubbuttons.setAlignmentX(0.0f);
		PAsubmodif.add(PAsubbuttons);
		PAsubbuttons.setLayout(new BoxLayout(PAsubbuttons, BoxLayout.X_AXIS));
		
		// Appends a sub row from the editor to listesub1 only; listejdrsub and the file get it
		// after "MaJ Carte" and SauveListe.
		BTsubadd = new JButton("");
		BTsubadd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String nom=TFsubtxt.getText();
				String iconefic=LBsubico.getText();
				listesub1.AddSubline(iconefic,nom);
				LIsub1.setModel(listesub1.ListeIcones("/"));
				LIsub1.repaint();
			}
		});
		BTsubadd.setPreferredSize(new Dimension(34, 34));
		BTsubadd.setMinimumSize(new Dimension(34, 34));
		BTsubadd.setIcon(new ImageIcon(Jdrdeck.class.getResource("/icons/but_plus.png")));
		PAsubbuttons.add(BTsubadd);
		
		// Deletes the selected sub row; with no selection the list is only redrawn.
		BTsubdel = new JButton("");
		BTsubdel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int dstidx=LIsub1.getSelectedIndex();
				if (dstidx>=0) listesub1.DelIdx(dstidx);
				LIsub1.setModel(listesub1.ListeIcones("/"));
				LIsub1.repaint();
			}
		});
		BTsubdel.setPreferredSize(new Dimension(34, 34));
		BTsubdel.setMinimumSize(new Dimension(34, 34));
		BTsubdel.setIcon(new ImageIcon(Jdrdeck.class.getResource("/icons/but_moins.png")));
		PAsubbuttons.add(BTsubdel);
		
		// Moves the selected row up and keeps it selected; row 0 and no selection (-1) leave the
		// order unchanged.
		BTsubup = new JButton("");
		BTsubup.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int dstidx=LIsub1.getSelectedIndex();
				if (dstidx>0){
					listesub1.MoveUpIdx(dstidx);
					dstidx--;
				}
				LIsub1.setModel(listesub1.ListeIcones("/"));
				LIsub1.repaint();
				LIsub1.setSelectedIndex(dstidx);
			}
		});
		BTsubup.setPreferredSize(new Dimension(34, 34));
		BTsubup.setMinimumSize(new Dimension(34, 34));
		BTsubup.setIcon(new ImageIcon(Jdrdeck.class.getResource("/icons/but_nord.png")));
		PAsubbuttons.add(BTsubup);
		
		// Moves the selected row down; the last row stays put, e.g. with 4 rows index 3 fails 3 <
		// 3.
		BTsubdown = new JButton("");
		BTsubdown.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int dstidx=LIsub1.getSelectedIndex();
				if (dstidx<listesub1.nblig-1 && dstidx>=0){
					listesub1.MoveDownIdx(dstidx);
					dstidx++;
				}
				LIsub1.setModel(listesub1.ListeIcones("/"));
				LIsub1.repaint();
				LIsub1.setSelectedIndex(dstidx);
			}
		});
		BTsubdown.setPreferredSize(new Dimension(34, 34));
		BTsubdown.setMinimumSize(new Dimension(34, 34));
		BTsubdown.setIcon(new ImageIcon(Jdrdeck.class.getResource("/icons/but_sud.png")));
		PAsubbuttons.add(BTsubdown);
		
		// Pastes listesubSTO into the current card's listesub1 under that card's index; a card
		// without one gets a new index, written into its row at once. The pasted rows reach
		// listejdrsub only through "MaJ Carte".
		BTsubupd = new JButton("");
		BTsubupd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int idx=LIobjets.getSelectedIndex();
				if (idx>=0 && listesubSTO.nblig>0)
				{
					String subidx=listejdr.GetTable(Table.COL_SUBIDX, idx);
					if (subidx.isEmpty())
					{
						listesub1.NewSubidx();
						subidx=listesub1.subidxsel+"";
						listejdr.PutTable(Table.COL_SUBIDX, idx, subidx);
					}
					listesubSTO.SetSubidx(subidx);
					listesub1.ColnumAppendTable(Subtable.COL_SUBIDX, subidx, listesubSTO);
					LIsub1.setModel(listesub1.ListeIcones("/"));
					LIsub1.repaint();
				}
				listesub1.Debug();
			}
		});
		// Copies the selected card's rows from listejdrsub, the stored rows rather than the edited
		// listesub1, into listesubSTO.
		BTsubSTO = new JButton("");
		BTsubSTO.setIcon(new ImageIcon(Jdrdeck.class.getResource("/icons/but_copie.png")));
		BTsubSTO.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int idx=LIobjets.getSelectedIndex();
				if (idx>=0)
				{
					String subidx=listejdr.GetTable(Table.COL_SUBIDX, idx);
					listesubSTO.RAZ();
					if (!subidx.isEmpty()) listesubSTO.ColnumAppendTable(Subtable.COL_SUBIDX, subidx, listejdrsub);
					listesubSTO.Debug();
				}
			}
		});
		BTsubSTO.setPreferredSize(new Dimension(34, 34));
		BTsubSTO.setMinimumSize(new Dimension(34, 34));
		PAsubbuttons.add(BTsubSTO);
		BTsubupd.setPreferredSize(new Dimension(34, 34));
		BTsubupd.setMinimumSize(new Dimension(34, 34));
		BTsubupd.setIcon(new ImageIcon(Jdrdeck.class.getResource("/icons/but_check.png")));
		PAsubbuttons.add(BTsubupd);
		
		// Drops the card's sub rows from listejdrsub and clears its index and working copy at
		// once, without waiting for "MaJ Carte".
		BTsubraz = new JButton("");
		BTsubraz.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int idx=LIobjets.getSelectedIndex();
				String subidx=(idx>=0)?listejdr.GetTable(Table.COL_SUBIDX, idx):"";
				if (idx>=0 && !subidx.isEmpty())
				{
					listejdrsub.ColnumPurge(Subtable.COL_SUBIDX,subidx);
					listejdr.PutTable(Table.COL_SUBIDX, idx, "");
					listesub1.RAZ();
					LIsub1.setModel(listesub1.ListeIcones("/"));
					LIsub1.repaint();
					PAimg.Load(ImagePanel.TAB_SUB1, listesub1, prefs.diricone);
					PAimg.repaint();
				}
			}
		});
		BTsubraz.setPreferredSize(new Dimension(34, 34));
		BTsubraz.setMinimumSize(new Dimension(34, 34));
		BTsubraz.setIcon(new ImageIcon(Jdrdeck.class.getResource("/icons/but_RAZ.png")));
		PAsubbuttons.add(BTsubraz);
		
		SBsub = new JScrollPane();
		SBsub.setPreferredSize(new Dimension(100, 900));
		SBsub.setMinimumSize(new Dimension(100, 900));
		PAsub.add(SBsub, BorderLayout.CENTER);
		
		// Enter, Space or a mouse release load the selected sub row into the editor.
		LIsub1 = new JList();
		LIsub1.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode()==KeyEvent.VK_ENTER || e.getKeyCode()==KeyEvent.VK_SPACE) SelectSubidx();
				}
		});
		LIsub1.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				SelectSubidx();
				}
			});
		LIsub1.setCellRenderer(new IconsRenderer());
		SBsub.setViewportView(LIsub1);
		
		// Left column, stacked in the order added below: generation label and buttons, status row,
		// card list, zone selector, zone editor.
		PAform = new JPanel();
		splitcol0.setLeftComponent(PAform);
		PAform.setMinimumSize(new Dimension(200, 767));
		PAform.setPreferredSize(new Dimension(250, 767));
		PAform.setBorder(new EmptyBorder(0, 0, 0, 2));
		PAform.setLayout(new BoxLayout(PAform, BoxLayout.Y_AXIS));
		PAform.setFocusTraversalPolicy(new FocusTraversalOnArray(new Component[]{lblFond, BTimgfond}));

		PAsrclist = new JPanel();
		splitcol2.setRightComponent(PAsrclist);
		PAsrclist.setMinimumSize(new Dimension(25, 767));
		PAsrclist.setPreferredSize(new Dimension(250, 767));
		PAsrclist.setLayout(new BorderLayout(0, 0));

		// Selecting a file loads its LISTE and INFO sections from prefs.dirlistes into listesrc
		// and listesrcinfos; its icons resolve against that file's own INFO icone directory.
		COsrc = new JComboBox();
		COsrc.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listesrc.RAZ();
				listesrc.Load("LISTE", Paths.get(prefs.dirlistes,COsrc.getSelectedItem()+"").toString());

				listesrcinfos.RAZ();
				listesrcinfos.Load("INFO", Paths.get(prefs.dirlistes,COsrc.getSelectedItem()+"").toString());
				LIsrc.setModel(listesrc.ListeIcones(listesrcinfos.GetTable(Infotable.INFO_COLDIR, Infotable.INFO_LIGICONE)));
				LIsrc.repaint();
			}
		});
		COsrc.setPreferredSize(new Dimension(250, 24));
		COsrc.setMinimumSize(new Dimension(100, 24));
		COsrc.setModel(albumsrc.ListeBox());
		PAsrclist.add(COsrc, BorderLayout.NORTH);
		

		SBsrc = new JScrollPane();
		SBsrc.setPreferredSize(new Dimension(100, 1000));
		SBsrc.setMinimumSize(new Dimension(25, 1000));
		PAsrclist.add(SBsrc, BorderLayout.CENTER);
		
		// Enter, Space or a mouse release copy the selected source row's name and icon into the
		// sub-item editor.
		LIsrc = new JList();
		LIsrc.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode()==KeyEvent.VK_ENTER || e.getKeyCode()==KeyEvent.VK_SPACE) SelectSubcard();
				}
		});
		LIsrc.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				SelectSubcard();
				}
			});
		SBsrc.setViewportView(LIsrc);
		LIsrc.setCellRenderer(new IconsRenderer());

		// Preview and renderer in one: it draws the card, supplies the photo zone geometry and
		// column counts to the HTML exports, and saves the PNGs.
		PAimg = new ImagePanel();
		splitcol1.setLeftComponent(PAimg);

		PAimg.setMinimumSize(new Dimension(5, 767));
		PAimg.setPreferredSize(new Dimension(200, 767));
		PAimg.setBorder(null);
		// Shows the pointer position in panel pixels, the same space as the zone coordinates.
		PAimg.addMouseMotionListener(new MouseMotionAdapter()
		{
			public void mouseMoved(MouseEvent evt)
			{
				int x=evt.getX();
				int y=evt.getY();
		        lblcurseur.setText("x="+x+" y="+y);
			}
		});
		// With zone editing on, a press, drag and release on the preview set the selected zone's
		// rectangle in both the fields and the form row.
		PAimg.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent evt)
			{
				int idx=CBzones.getSelectedIndex();
				if (idx<form.nblig && FOCKmodif.isSelected())
				{
			        mousex1=evt.getX();
			        mousey1=evt.getY();
				}
			}
			@Override
			public void mouseReleased(MouseEvent evt)
			{
				int idx=CBzones.getSelectedIndex();
				if (idx<form.nblig && FOCKmodif.isSelected())
				{
			        mousex2=evt.getX();
			        mousey2=evt.getY();
					// Corners are ordered so x1 <= x2 and y1 <= y2 whichever way the drag went:
					// press (120,80) and release (40,200) store 40,80 and 120,200.
					if (mousex1>mousex2) {int x=mousex1;mousex1=mousex2;mousex2=x;}
					if (mousey1>mousey2) {int y=mousey1;mousey1=mousey2;mousey2=y;}
					FOTFx.setText(Integer.toString(mousex1));
					FOTFy.setText(Integer.toString(mousey1));
					FOTFx2.setText(Integer.toString(mousex2));
					FOTFy2.setText(Integer.toString(mousey2));
					form.PutTable(Forms.COL_X, idx, Integer.toString(mousex1));
					form.PutTable(Forms.COL_Y, idx, Integer.toString(mousey1));
					form.PutTable(Forms.COL_X2, idx, Integer.toString(mousex2));
					form.PutTable(Forms.COL_Y2, idx, Integer.toString(mousey2));
				}
			}
		});

		PAimg.setBackground(Color.BLACK);


		PAform3 = new JPanel();
		PAform3.setAlignmentX(0.0f);
		PAform3.setBorder(null);
		PAform3.setFocusTraversalPolicy(new FocusTraversalOnArray(new Component[]{FOCKmodif, CBzones, lblX, FOTFx, lblY, FOTFy, lblX2, FOTFx2, lblY2, FOTFy2, lblFt, FOBTft, lblFg, FOBTfg, lblBg, FOBTbg, FOCKvisible, FOCKopaque, separator, FOBTSauverForm, FOBTmaj, lblcurseur}));


		// Shows the path of the last PNG written by the single-card button.
		DKLBgenfic = new JLabel("Generer");
		PAform.add(DKLBgenfic);

		PAbutdeck = new JPanel();
		PAbutdeck.setAlignmentY(0.0f);
		PAbutdeck.setMaximumSize(new Dimension(32767120, 32767120));
		PAbutdeck.setPreferredSize(new Dimension(120, 120));
		PAbutdeck.setAlignmentX(0.0f);
		PAbutdeck.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		PAform.add(PAbutdeck);
		GridBagLayout gbl_PAbutdeck = new GridBagLayout();
		gbl_PAbutdeck.columnWeights = new double[]{1.0,1.0,0.0,0.0};
		gbl_PAbutdeck.rowWeights = new double[]{0.0, 0.0,0.0};
		PAbutdeck.setLayout(gbl_PAbutdeck);
		
		// Saves the preview as it stands to prefs.dirgen as NNNN_name.png, taking the number and
		// name from the edit fields rather than the stored row.
		BTGenCarte = new JButton("");
		BTGenCarte.setMinimumSize(new Dimension(28, 43));
		BTGenCarte.setPreferredSize(new Dimension(28, 43));
		BTGenCarte.setMaximumSize(new Dimension(28, 43));
		BTGenCarte.setMargin(new Insets(0, 0, 0, 0));
		BTGenCarte.setToolTipText("Carte");
		BTGenCarte.setIcon(new ImageIcon(Jdrdeck.class.getResource("/icons/card.png")));
		BTGenCarte.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// A number field that is not an integer throws NumberFormatException here and no
				// file is written.
				int ficnum=Integer.valueOf(CATFnum.getText());
				String nom=CATFnom.getText();
	        	// Characters are mapped for the file name, with "(*)" handled before single
	        	// parentheses so it becomes ALL and not _*_. Number 7 and name "Orc (*) [A]: x/y"
	        	// give 0007_Orc ALL _A_- x_y.png.
	        	nom=nom.replaceAll("\\[", "_");
	        	nom=nom.replaceAll("\\]", "_");
	        	nom=nom.replaceAll("\\\\", "_");
	        	nom=nom.replaceAll("\\(\\*\\)", "ALL");
	        	nom=nom.replaceAll("\\(", "_");
	        	nom=nom.replaceAll("\\)", "_");
	        	nom=nom.replaceAll("\\/", "_");
	        	nom=nom.replaceAll(":", "-");
				String ficdeck=Paths.get(prefs.dirgen,String.format("%04d", ficnum)+"_"+nom+".png").toString();
   				PAimg.SaveImage(ficdeck);
   				DKLBgenfic.setText("Gen:"+ficdeck);
			}
		});
		GridBagConstraints gbc_BTGenCarte = new GridBagConstraints();
		gbc_BTGenCarte.gridx = 0;
		gbc_BTGenCarte.gridy = 0;
		PAbutdeck.add(BTGenCarte, gbc_BTGenCarte);
		
		// Renders every card of listejdr in turn into the preview and saves each as a PNG named
		// like the single-card export; the whole loop runs inside this handler.
		BTGenDeck = new JButton("");
		BTGenDeck.setPreferredSize(new Dimension(32, 35));
		BTGenDeck.setMinimumSize(new Dimension(32, 35));
		BTGenDeck.setMargin(new Insets(0, 0, 0, 0));
		BTGenDeck.setMaximumSize(new Dimension(32, 35));
		BTGenDeck.setIcon(new ImageIcon(Jdrdeck.class.getResource("/icons/cards_deck.png")));
		BTGenDeck.setToolTipText("Deck");
		BTGenDeck.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				// Progress updates start short threads that set the label and paint it at once
				// with paintImmediately, so the text changes while this handler still occupies the
				// event thread.
				Thread t=new Thread(new Runnable()
				{
					public void run()
					{
						DKLBprogress.setText("Start");
						Rectangle labelRect = DKLBprogress.getBounds();
						labelRect.x=0;
						labelRect.y=0;
						DKLBprogress.paintImmediately(labelRect);
					}
				});
				t.start();

				// The renderer holds the selected card's image paths, which CABTmaj stores; they are
				// put back after the loop.
				String[] imgcarte={PAimg.pathfond, PAimg.pathphoto, PAimg.pathicone};
				// One scratch table is reused for every card; RAZ comes before each fill.
				Subtable tmpsub=new Subtable();
				for (int idx=0;idx<listejdr.nblig;idx++)
				{
					// The counter is zero-based: with 12 cards the label goes from 0/12 to 11/12,
					// then the final invokeLater sets it back to "-".
					final int encours=idx;
					Thread t2=new Thread(new Runnable()
					{
						public void run()
						{
							DKLBprogress.setText(encours+"/"+listejdr.nblig);
							Rectangle labelRect = DKLBprogress.getBounds();
							labelRect.x=0;
							labelRect.y=0;
							DKLBprogress.paintImmediately(labelRect);
						}
					});
					t2.start();

					// Texts come from the stored row, not from the edit fields.
					PAimg.ModifyCard(ImagePanel.TXT_NUM,listejdr.GetTable(Table.COL_NUM, idx));
					PAimg.ModifyCard(ImagePanel.TXT_REF,listejdr.GetTable(Table.COL_REF, idx));
					PAimg.ModifyCard(ImagePanel.TXT_DESC,listejdr.GetTable(Table.COL_DESC, idx));
					PAimg.ModifyCard(ImagePanel.TXT_STATV,listejdr.GetTable(Table.COL_STATSV, idx));
					PAimg.ModifyCard(ImagePanel.TXT_STATH,listejdr.GetTable(Table.COL_STATSH, idx));
					String titre=listejdr.GetTable(Table.COL_NAME, idx);
					if (!listejdr.GetTable(Table.COL_NAMEUS, idx).isEmpty()) titre+="\n"+listejdr.GetTable(Table.COL_NAMEUS, idx);
					PAimg.ModifyCard(ImagePanel.TXT_TITRE,titre);

					String ficimg;
					ficimg=Paths.get(dirtopfond, listejdr.GetTable(Table.COL_FOND, idx)).toString();
					// A missing image is loaded too, which clears it in the renderer, so the previous
					// card's image does not end up in this card's PNG.
					PAimg.Load(ImagePanel.IMG_FOND, ficimg);
					ficimg=Paths.get(dirtopphoto, listejdr.GetTable(Table.COL_PHOTO, idx)).toString();
					PAimg.Load(ImagePanel.IMG_PHOTO, ficimg);
					ficimg=Paths.get(dirtopicone, listejdr.GetTable(Table.COL_ICONE, idx)).toString();
					PAimg.Load(ImagePanel.IMG_ICONE, ficimg);


					// Sub rows come from listejdrsub, so sub-list edits not yet applied with "MaJ
					// Carte" are left out.
					String subidx=listejdr.GetTable(Table.COL_SUBIDX, idx);
					tmpsub.RAZ();
					if (!subidx.isEmpty()) tmpsub.ColnumAppendTable(Subtable.COL_SUBIDX, subidx, listejdrsub);
					PAimg.Load(ImagePanel.TAB_SUB1, tmpsub,"/");

					PAimg.repaint();
					// Same number format and name mapping as the single-card button; a non-integer
					// COL_NUM throws here, and cards already saved keep their files.
					int ficnum=Integer.valueOf(listejdr.GetTable(Table.COL_NUM, idx));
					String nom=listejdr.GetTable(Table.COL_NAME, idx);
		        	nom=nom.replaceAll("\\[", "_");
		        	nom=nom.replaceAll("\\]", "_");
		        	nom=nom.replaceAll("\\\\", "_");
		        	nom=nom.replaceAll("\\(\\*\\)", "ALL");
		        	nom=nom.replaceAll("\\(", "_");
		        	nom=nom.replaceAll("\\)", "_");
		        	nom=nom.replaceAll("\\/", "_");
		        	nom=nom.replaceAll(":", "-");
					String ficout=Paths.get(prefs.dirgen,String.format("%04d", ficnum)+"_"+nom+".png").toString();
					PAimg.SaveImage(ficout);

				}
				// Puts the selected card's images back. Passing 0, 1 and 2 relies on these being
				// the values of IMG_FOND, IMG_PHOTO and IMG_ICONE, in the array's order.
				for (int i=0;i<3;i++) PAimg.Load(i, imgcarte[i]);

				// Queued on the event thread, so the reset shows after this handler returns.
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						DKLBprogress.setText("-");
						DKLBprogress.repaint();
					}
				});

		   	}
		});
		
		GridBagConstraints gbc_BTGenDeck = new GridBagConstraints();
		gbc_BTGenDeck.gridx = 1;
		gbc_BTGenDeck.gridy = 0;
		PAbutdeck.add(BTGenDeck, gbc_BTGenDeck);
		
		// Writes NNNN_name.html for each card into prefs.dirgen, with icons and scaled photos
		// copied into icons/, subicons/ and photos/ beside it so the pages' relative links
		// resolve.
		btnHtml = new JButton("");
		btnHtml.setMinimumSize(new Dimension(32, 42));
		btnHtml.setMaximumSize(new Dimension(32, 42));
		btnHtml.setMargin(new Insets(0, 0, 0, 0));
		btnHtml.setPreferredSize(new Dimension(32, 42));
		btnHtml.setIcon(new ImageIcon(Jdrdeck.class.getResource("/icons/html.png")));
		btnHtml.setToolTipText("Html");
		btnHtml.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				Thread t=new Thread(new Runnable()
				{
					public void run()
					{
						DKLBprogress.setText("Start");
						Rectangle labelRect = DKLBprogress.getBounds();
						labelRect.x=0;
						labelRect.y=0;
						DKLBprogress.paintImmediately(labelRect);
					}
				});
				t.start();

				Subtable tmpsub=new Subtable();
				for (int idx=0;idx<listejdr.nblig;idx++)
				{
					final int encours=idx;
					Thread t2=new Thread(new Runnable()
					{
						public void run()
						{
							DKLBprogress.setText(encours+"/"+listejdr.nblig);
							Rectangle labelRect = DKLBprogress.getBounds();
							labelRect.x=0;
							labelRect.y=0;
							DKLBprogress.paintImmediately(labelRect);
						}
					});
					t2.start();

					int ficnum=Integer.valueOf(listejdr.GetTable(Table.COL_NUM, idx));
					String nom=listejdr.GetTable(Table.COL_NAME, idx);
		        	nom=nom.replaceAll("\\[", "_");
		        	nom=nom.replaceAll("\\]", "_");
		        	nom=nom.replaceAll("\\\\", "_");
		        	nom=nom.replaceAll("\\(\\*\\)", "ALL");
		        	nom=nom.replaceAll("\\(", "_");
		        	nom=nom.replaceAll("\\)", "_");
		        	nom=nom.replaceAll("\\/", "_");
		        	nom=nom.replaceAll(":", "-");
					String ficout=Paths.get(prefs.dirgen,String.format("%04d", ficnum)+"_"+nom+".html").toString();


					// The folders are created when missing; mkdirs also creates any missing
					// parents of prefs.dirgen.
					String icodir=Paths.get(prefs.dirgen, "icons").toString();
					File ficodir=new File(icodir);
					if (!ficodir.exists()) ficodir.mkdirs();
					String subicodir=Paths.get(prefs.dirgen, "subicons").toString();
					File fsubicodir=new File(subicodir);
					if (!fsubicodir.exists()) fsubicodir.mkdirs();
					String imgdir=Paths.get(prefs.dirgen, "photos").toString();
					File fimgdir=new File(imgdir);
					if (!fimgdir.exists()) fimgdir.mkdirs();

					// The photo keeps its source file name but is re-encoded as a PNG sized to the
					// preview's photo zone.
					String strphoto="";
					String ficimg=Paths.get(dirtopphoto, listejdr.GetTable(Table.COL_PHOTO, idx)).toString();
					File fficimg=new File(ficimg);
					if (fficimg.exists() && fficimg.isFile())
					{
						Path src = Paths.get(ficimg);
					  	Path dst = Paths.get(imgdir, src.getFileName().toString());
					  	strphoto="<IMG src=\"./photos/"+dst.getFileName().toString()+"\" alt=\"photo\">";

					  	// the photo is scaled into the photo zone of the form
					  	try {

							BufferedImage photo = ImageIO.read(fficimg);
							if (photo==null) throw new IOException("image illisible");
							int w=photo.getWidth();
							int h=photo.getHeight();
							// Fits inside the zone, centred: zone 200x100 and photo 400x100 give
							// scalex 0.5, scaley 1.0 and scale 0.5, so the photo is drawn 200x50
							// at x 0 to 200 and y 25 to 75.
							double scalex=1.0*(PAimg.photo_x2-PAimg.photo_x)/w;
							double scaley=1.0*(PAimg.photo_y2-PAimg.photo_y)/h;
							double scale=(scalex>scaley)?scaley:scalex;
							double x1=0.5*(PAimg.photo_x2-PAimg.photo_x-w*scale);
							double y1=0.5*(PAimg.photo_y2-PAimg.photo_y-h*scale);
							double x2=x1+w*scale;
							double y2=y1+h*scale;

							// A new TYPE_INT_RGB image starts black, so when the zone is not
							// opaque the bands beside the photo stay black; opaque zones fill them
							// with photo_bg first.
							BufferedImage photodst = new BufferedImage(PAimg.photo_x2-PAimg.photo_x, PAimg.photo_y2-PAimg.photo_y, BufferedImage.TYPE_INT_RGB);
							Graphics photodstg=photodst.getGraphics();
							if (PAimg.photo_opaque)
							{
								Graphics2D g2d=(Graphics2D)photodstg;
								g2d.setPaint(PAimg.photo_bg);
								g2d.fill(new Rectangle2D.Double (0, 0, photodst.getWidth(), photodst.getHeight()));
							}
							photodstg.drawImage(photo, (int)x1, (int)y1, (int)x2, (int)y2, 0, 0, photo.getWidth(), photo.getHeight(), null);
						  	// ImageIO.read returns null for a file it cannot decode, which is thrown as
						  	// an IOException so this catch reports it and the export goes on.
						  	ImageIO.write(photodst, "png", dst.toFile());

					  	} catch (IOException e) {
					  		System.out.println("ERREUR: copie  "+src.toString()+" -> "+dst.toString());
					  	}

					}
					// Icons are copied byte for byte, replacing any earlier copy of the same name.
					String stricone="";
					ficimg=Paths.get(dirtopicone, listejdr.GetTable(Table.COL_ICONE, idx)).toString();
					fficimg=new File(ficimg);
					if (fficimg.exists() && fficimg.isFile())
					{
						  Path src = Paths.get(ficimg);
						  Path dst = Paths.get(icodir, src.getFileName().toString());
						  stricone="<IMG src=\"./icons/"+dst.getFileName().toString()+"\" alt=\"icon\">";
						  try {
								  Files.copy(src, dst, StandardCopyOption.REPLACE_EXISTING);
						  } catch (IOException e) {
								  System.out.println("ERREUR: copie  "+src.toString()+" -> "+dst.toString());
						  }
					}

					String subidx=listejdr.GetTable(Table.COL_SUBIDX, idx);
					tmpsub.RAZ();
					if (!subidx.isEmpty()) tmpsub.ColnumAppendTable(Subtable.COL_SUBIDX, subidx, listejdrsub);

					// Same title as the preview, with <BR> instead of a newline.
					String titre=listejdr.GetTable(Table.COL_NAME, idx);
					if (!listejdr.GetTable(Table.COL_NAMEUS, idx).isEmpty()) titre+="<BR>"+listejdr.GetTable(Table.COL_NAMEUS, idx);


					PrintWriter out = null;
					try {
						// The page is UTF-8 and declares it in its meta tag; the false flag makes
						// the writer replace the file instead of appending.
						out = new PrintWriter(new FileWriter(ficout, StandardCharsets.UTF_8, false));
						out.println("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"></head><body>");
						out.println("<table border=1>");
						out.print("<TR>");
						out.print("<TD>"+stricone+"</TD>");
						out.print("<TD>"+titre+"</TD>");
						out.print("<TD>"+listejdr.GetTable(Table.COL_NUM, idx)+"</TD>");
						out.println("</TR>");

						out.print("<TR>");
						out.print("<TD colspan=3>"+strphoto+"</TD>");
						out.println("</TR>");


						// Stats use the preview's statsh_ncols and statsv_ncols, so a form must be
						// loaded for the column layout to match the card.
						String texte=Text2Html(listejdr.GetTable(Table.COL_STATSH, idx), PAimg.statsh_ncols);
						out.print("<TR>");
						out.print("<TD colspan=3>"+texte+"</TD>");
						out.println("</TR>");

						texte=Text2Html(listejdr.GetTable(Table.COL_STATSV, idx),PAimg.statsv_ncols);
						out.print("<TR>");
						out.print("<TD colspan=3>"+texte+"</TD>");
						out.println("</TR>");

						texte=listejdr.GetTable(Table.COL_DESC, idx);
						texte=texte.replaceAll("\n", "<BR>");
						out.print("<TR>");
						out.print("<TD colspan=3>"+texte+"</TD>");
						out.println("</TR>");

						// One row per sub item: the icon, copied into subicons/ when its full path
						// is an existing file, the name, and an empty cell to fill the three
						// columns.
						for (int sidx=0;sidx<tmpsub.nblig;sidx++)
						{
							out.print("<TR>");
							String strsubicone="";
							ficimg=tmpsub.GetTable(Subtable.COL_ICONE, sidx);
							fficimg=new File(ficimg);
							if (fficimg.exists() && fficimg.isFile())
							{
								  Path src = Paths.get(ficimg);
								  Path dst = Paths.get(subicodir, src.getFileName().toString());
								  strsubicone="<IMG src=\"./subicons/"+dst.getFileName().toString()+"\" alt=\"subicon\">";
								  try {
										  Files.copy(src, dst, StandardCopyOption.REPLACE_EXISTING);
								  } catch (IOException e) {
										  System.out.println("ERREUR: copie  "+src.toString()+" -> "+dst.toString());
								  }
							}
							out.print("<TD>"+strsubicone+"</TD>");

							out.print("<TD>"+tmpsub.GetTable(Subtable.COL_NAME, sidx)+"</TD>");
							out.print("<TD> </TD>");
							out.println("</TR>");
						}

						// The reference closes the page in a full-width row.
						out.print("<TR>");
						out.print("<TD colspan=3>"+listejdr.GetTable(Table.COL_REF, idx)+"</TD>");
						out.println("</TR>");

						out.println("</table>");
						out.println("</body></html>");

					} catch (IOException ioerr) {
						System.err.println("ERREUR SAUVER "+ficout+": Caught IOException: " + ioerr.getMessage());
					} finally {
						// A null writer means FileWriter failed before the page was opened.
						if (out != null) {
							out.close();
						} else {
							System.err.println("ERREUR SAUVER "+ficout+": non ouvert");
						}
					}
				}

				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						DKLBprogress.setText("-");
						DKLBprogress.repaint();
					}
				});

			}
		});
		
		GridBagConstraints gbc_btnHtml = new GridBagConstraints();
		gbc_btnHtml.gridx = 2;
		gbc_btnHtml.gridy = 0;
		PAbutdeck.add(btnHtml, gbc_btnHtml);
		
		// Builds dirgen/index.html: one table row per card, whose columns depend on the H, V, S,
		// D, P and R boxes, with the title linking to the card's PNG.
		btnIndex = new JButton("");
		btnIndex.setOpaque(false);
		btnIndex.setPreferredSize(new Dimension(32, 30));
		btnIndex.setMinimumSize(new Dimension(32, 30));
		btnIndex.setMaximumSize(new Dimension(32, 30));
		btnIndex.setMargin(new Insets(0, 0, 0, 0));
		btnIndex.setIcon(new ImageIcon(Jdrdeck.class.getResource("/icons/index.png")));
		btnIndex.setToolTipText("Index");
		btnIndex.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				
				Thread t=new Thread(new Runnable()
				{
					public void run()
					{
						DKLBprogress.setText("Start");
						Rectangle labelRect = DKLBprogress.getBounds();
						labelRect.x=0;
						labelRect.y=0;
						DKLBprogress.paintImmediately(labelRect);
					}
				});
				t.start();

				Subtable tmpsub=new Subtable();
				// Rows are gathered in one string and written after the loop, so index.html is
				// created only once every card has been walked.
				String lignes_index="";
				String texte="";
				for (int idx=0;idx<listejdr.nblig;idx++)
				{
					final int encours=idx;
					Thread t2=new Thread(new Runnable()
					{
						public void run()
						{
							DKLBprogress.setText(encours+"/"+listejdr.nblig);
							Rectangle labelRect = DKLBprogress.getBounds();
							labelRect.x=0;
							labelRect.y=0;
							DKLBprogress.paintImmediately(labelRect);
						}
					});
					t2.start();

					int ficnum=Integer.valueOf(listejdr.GetTable(Table.COL_NUM, idx));
					String nom=listejdr.GetTable(Table.COL_NAME, idx);
		        	nom=nom.replaceAll("\\[", "_");
		        	nom=nom.replaceAll("\\]", "_");
		        	nom=nom.replaceAll("\\\\", "_");
		        	nom=nom.replaceAll("\\(\\*\\)", "ALL");
		        	nom=nom.replaceAll("\\(", "_");
		        	nom=nom.replaceAll("\\)", "_");
		        	nom=nom.replaceAll("\\/", "_");
		        	nom=nom.replaceAll(":", "-");
					// The link is relative, ./NNNN_name.png, pointing at the file the deck button
					// writes into the same prefs.dirgen folder.
					String ficout=Paths.get("./",String.format("%04d", ficnum)+"_"+nom+".png").toString();


					String icodir=Paths.get(prefs.dirgen, "icons").toString();
					File ficodir=new File(icodir);
					if (!ficodir.exists()) ficodir.mkdirs();
					String subicodir=Paths.get(prefs.dirgen, "subicons").toString();
					File fsubicodir=new File(subicodir);
					if (!fsubicodir.exists()) fsubicodir.mkdirs();
					String imgdir=Paths.get(prefs.dirgen, "photos").toString();
					File fimgdir=new File(imgdir);
					if (!fimgdir.exists()) fimgdir.mkdirs();

					// Photos and icons are copied as in the HTML export even when the P box is
					// off.
					String strphoto="";
					String ficimg=Paths.get(dirtopphoto, listejdr.GetTable(Table.COL_PHOTO, idx)).toString();
					File fficimg=new File(ficimg);
					if (fficimg.exists() && fficimg.isFile())
					{
						Path src = Paths.get(ficimg);
					  	Path dst = Paths.get(imgdir, src.getFileName().toString());
					  	strphoto="<img src=\"./photos/"+dst.getFileName().toString()+"\" alt=\"photo\">";

					  	// the photo is scaled into the photo zone of the form
					  	try {

							BufferedImage photo = ImageIO.read(fficimg);
							if (photo==null) throw new IOException("image illisible");
							int w=photo.getWidth();
							int h=photo.getHeight();
							double scalex=1.0*(PAimg.photo_x2-PAimg.photo_x)/w;
							double scaley=1.0*(PAimg.photo_y2-PAimg.photo_y)/h;
							double scale=(scalex>scaley)?scaley:scalex;
							double x1=0.5*(PAimg.photo_x2-PAimg.photo_x-w*scale);
							double y1=0.5*(PAimg.photo_y2-PAimg.photo_y-h*scale);
							double x2=x1+w*scale;
							double y2=y1+h*scale;

							BufferedImage photodst = new BufferedImage(PAimg.photo_x2-PAimg.photo_x, PAimg.photo_y2-PAimg.photo_y, BufferedImage.TYPE_INT_RGB);
							Graphics photodstg=photodst.getGraphics();
							if (PAimg.photo_opaque)
							{
								Graphics2D g2d=(Graphics2D)photodstg;
								g2d.setPaint(PAimg.photo_bg);
								g2d.fill(new Rectangle2D.Double (0, 0, photodst.getWidth(), photodst.getHeight()));
							}
							photodstg.drawImage(photo, (int)x1, (int)y1, (int)x2, (int)y2, 0, 0, photo.getWidth(), photo.getHeight(), null);
						  	ImageIO.write(photodst, "png", dst.toFile());

					  	} catch (IOException e) {
					  		System.out.println("ERREUR: copie  "+src.toString()+" -> "+dst.toString());
					  	}

					}
					String stricone="";
					ficimg=Paths.get(dirtopicone, listejdr.GetTable(Table.COL_ICONE, idx)).toString();
					fficimg=new File(ficimg);
					if (fficimg.exists() && fficimg.isFile())
					{
						  Path src = Paths.get(ficimg);
						  Path dst = Paths.get(icodir, src.getFileName().toString());
						  stricone="<IMG src=\"./icons/"+dst.getFileName().toString()+"\" alt=\"icon\">";
						  try {
								  Files.copy(src, dst, StandardCopyOption.REPLACE_EXISTING);
						  } catch (IOException e) {
								  System.out.println("ERREUR: copie  "+src.toString()+" -> "+dst.toString());
						  }
					}

					String subidx=listejdr.GetTable(Table.COL_SUBIDX, idx);
					tmpsub.RAZ();
					if (!subidx.isEmpty()) tmpsub.ColnumAppendTable(Subtable.COL_SUBIDX, subidx, listejdrsub);

					String titre=listejdr.GetTable(Table.COL_NAME, idx);
					if (!listejdr.GetTable(Table.COL_NAMEUS, idx).isEmpty()) titre+="<BR>"+listejdr.GetTable(Table.COL_NAMEUS, idx);


					lignes_index+="<tr>";
					lignes_index+="<td>"+listejdr.GetTable(Table.COL_NUM, idx)+"</td>";
					lignes_index+="<td>"+stricone+"</td>";
					// Column order: number, icon, photo (P), linked title, StatsH (H), StatsV (V),
					// description (D), sub list (S), reference (R).
					if (chckbxP.isSelected()) lignes_index+="<td>"+strphoto+"</td>";
					lignes_index+="<td><a href=\""+ficout+"\">"+titre+"</a></td>";
					if (chckbxH.isSelected())
					{
						texte=Text2Html(listejdr.GetTable(Table.COL_STATSH, idx), PAimg.statsh_ncols);
						lignes_index+="<td>"+texte+"</td>";
					}
					if (chckbxV.isSelected())
					{
						texte=Text2Html(listejdr.GetTable(Table.COL_STATSV, idx), PAimg.statsv_ncols);
						texte=listejdr.GetTable(Table.COL_STATSV, idx);
						texte=texte.replaceAll("\n", "<br>");

						lignes_index+="<td>"+texte+"</td>";
					}
					if (chckbxD.isSelected())
					{
						texte=listejdr.GetTable(Table.COL_DESC, idx);
						texte=texte.replaceAll("\n", "<br>");
						lignes_index+="<td>"+texte+"</td>";
					}
					// The sub list goes into a nested borderless table, icon and name per row,
					// with sub icons copied into subicons/.
					if (chckbxS.isSelected())
					{
						lignes_index+="<td><table border=0>";
						for (int sidx=0;sidx<tmpsub.nblig;sidx++)
						{
							String strsubicone="";
							ficimg=tmpsub.GetTable(Subtable.COL_ICONE, sidx);
							fficimg=new File(ficimg);
							if (fficimg.exists() && fficimg.isFile())
							{
								  Path src = Paths.get(ficimg);
								  Path dst = Paths.get(subicodir, src.getFileName().toString());
								  strsubicone="<img src=\"./subicons/"+dst.getFileName().toString()+"\" alt=\"subicon\">";
								  try {
										  Files.copy(src, dst, StandardCopyOption.REPLACE_EXISTING);
								  } catch (IOException e) {
										  System.out.println("ERREUR: copie  "+src.toString()+" -> "+dst.toString());
								  }
							}
							lignes_index+="<tr>";
							lignes_index+="<td>"+strsubicone+"</td>";
							lignes_index+="<td>"+tmpsub.GetTable(Subtable.COL_NAME, sidx)+"</td>";
							lignes_index+="</tr>";
						}
						lignes_index+="</table></td>";
					}
					if (chckbxR.isSelected())
					{
						lignes_index+="<td>"+listejdr.GetTable(Table.COL_REF, idx)+"</td>";
					}
				    lignes_index+="</tr>"+"\n";
				}

				PrintWriter out = null;
				String ficindex=Paths.get(prefs.dirgen,"/index.html").toString();
				try {
					out = new PrintWriter(new FileWriter(ficindex, StandardCharsets.UTF_8, false));
					out.println("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"></head><body>");
					out.println("<table border=1>");
					out.println(lignes_index);
					out.println("</table>");
					out.println("</body></html>");
				} catch (IOException ioerr) {
					System.err.println("ERREUR SAUVER "+ficindex+": Caught IOException: " + ioerr.getMessage());
				} finally {
					// Success is reported whenever the writer opened.
					if (out != null) {
						out.close();
						System.out.println("FICHIER CREE : "+ficindex);
					} else {
						System.err.println("ERREUR SAUVER "+ficindex+": non ouvert");
					}
				}

				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						DKLBprogress.setText("-");
						DKLBprogress.repaint();
					}
				});
			}
		});
		
		GridBagConstraints gbc_btnIndex = new GridBagConstraints();
		gbc_btnIndex.gridx = 3;
		gbc_btnIndex.gridy = 0;
		PAbutdeck.add(btnIndex, gbc_btnIndex);
		
		// Index options: H adds StatsH, V StatsV, S the sub list, D the description, P the photo
		// and R the reference column.
		chckbxH = new JCheckBox("H");
		GridBagConstraints gbc_chckbxH = new GridBagConstraints();
		gbc_chckbxH.weightx = 1.0;
		gbc_chckbxH.fill = GridBagConstraints.BOTH;
		gbc_chckbxH.gridx = 0;
		gbc_chckbxH.gridy = 1;
		PAbutdeck.add(chckbxH, gbc_chckbxH);
		
		chckbxV = new JCheckBox("V");
		GridBagConstraints gbc_chckbxV = new GridBagConstraints();
		gbc_chckbxV.weightx = 1.0;
		gbc_chckbxV.fill = GridBagConstraints.BOTH;
		gbc_chckbxV.gridx = 1;
		gbc_chckbxV.gridy = 1;
		PAbutdeck.add(chckbxV, gbc_chckbxV);
		
		chckbxS = new JCheckBox("S");
		GridBagConstraints gbc_chckbxS = new GridBagConstraints();
		gbc_chckbxS.weightx = 1.0;
		gbc_chckbxS.fill = GridBagConstraints.BOTH;
		gbc_chckbxS.gridx = 2;
		gbc_chckbxS.gridy = 1;
		PAbutdeck.add(chckbxS, gbc_chckbxS);
		
		chckbxD = new JCheckBox("D");
		chckbxD.setVerticalTextPosition(SwingConstants.TOP);
		GridBagConstraints gbc_chckbxD = new GridBagConstraints();
		gbc_chckbxD.insets = new Insets(0, 0, 0, 0);
		gbc_chckbxD.weightx = 1.0;
		gbc_chckbxD.fill = GridBagConstraints.BOTH;
		gbc_chckbxD.gridx = 3;
		gbc_chckbxD.gridy = 1;
		PAbutdeck.add(chckbxD, gbc_chckbxD);
		
		chckbxP = new JCheckBox("P");
		GridBagConstraints gbc_chckbxP = new GridBagConstraints();
		gbc_chckbxP.fill = GridBagConstraints.BOTH;
		gbc_chckbxP.gridx = 0;
		gbc_chckbxP.gridy = 2;
		PAbutdeck.add(chckbxP, gbc_chckbxP);
		
		chckbxR = new JCheckBox("R");
		GridBagConstraints gbc_chckbxR = new GridBagConstraints();
		gbc_chckbxR.fill = GridBagConstraints.BOTH;
		gbc_chckbxR.gridx = 1;
		gbc_chckbxR.gridy = 2;
		PAbutdeck.add(chckbxR, gbc_chckbxR);

		// Status row with the pointer position over the preview and the export progress.
		PAindicateurs = new JPanel();
		PAindicateurs.setAlignmentX(0.0f);
		PAindicateurs.setMaximumSize(new Dimension(32767120, 15));
		PAform.add(PAindicateurs);
		FlowLayout fl_PAindicateurs = new FlowLayout(FlowLayout.LEADING, 5, 5);
		PAindicateurs.setLayout(fl_PAindicateurs);
		
		lblcurseur = new JLabel("x=00 y=00 ");
		PAindicateurs.add(lblcurseur);
		lblcurseur.setForeground(Color.BLUE);

		DKLBprogress = new JLabel("-");
		DKLBprogress.setPreferredSize(new Dimension(100, 15));
		DKLBprogress.setHorizontalAlignment(SwingConstants.LEFT);
		DKLBprogress.setMaximumSize(new Dimension(32767, 20));
		PAindicateurs.add(DKLBprogress);

		PAliste = new JPanel();
		PAliste.setAlignmentX(0.0f);
		PAliste.setPreferredSize(new Dimension(10, 1000));
		PAform.add(PAliste);
		PAliste.setLayout(new BorderLayout(0, 0));

		lblListe = new JLabel("Liste");
		PAliste.add(lblListe, BorderLayout.NORTH);
		lblListe.setHorizontalAlignment(SwingConstants.CENTER);

		SBliste = new JScrollPane();
		PAliste.add(SBliste);
		SBliste.setViewportBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));

		// Enter, Space or a mouse release show the selected card through SelectCard; arrow keys
		// alone move the selection without loading the card.
		LIobjets = new JList();
		LIobjets.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode()==KeyEvent.VK_ENTER || e.getKeyCode()==KeyEvent.VK_SPACE) SelectCard();
				}
		});

		LIobjets.setCellRenderer(new IconsRenderer());
		LIobjets.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent evt) {
				SelectCard();
				}
			});
		SBliste.setViewportView(LIobjets);
		
		PAformtitre = new JPanel();
		PAformtitre.setAlignmentX(0.0f);
		PAform.add(PAformtitre);
		PAformtitre.setLayout(new BoxLayout(PAformtitre, BoxLayout.Y_AXIS));

		// Ticking enables the zone controls; each zone handler also checks this box before writing
		// to form.
		FOCKmodif = new JCheckBox("Form");
		FOCKmodif.setPreferredSize(new Dimension(250, 23));
		FOCKmodif.setMinimumSize(new Dimension(250, 23));
		PAformtitre.add(FOCKmodif);
		FOCKmodif.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				if (FOCKmodif.isSelected())
				{
					EnableForm(true);
				}
				else
				{
					EnableForm(false);
				}
			}
		});
		FOCKmodif.setEnabled(false);
		CBzones = new JComboBox();
		CBzones.setAlignmentX(0.0f);
		PAformtitre.add(CBzones);
		CBzones.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				AfficheForm();
			}
		});
		// The item order must match the form's row order, since the selected index is used as the
		// form row: Titre is row 0 and Sub1 row 9.
		CBzones.setModel(new DefaultComboBoxModel(new String[] {"Titre", "Fond", "Photo", "Icone", "Numéro", "Description", "Réf", "Stats V", "Stats H", "Sub1"}));

		// Zone editor grid: coordinates in rows 2 and 3, font and colors with the column count in
		// rows 4 and 5, checkboxes in row 6, a separator in row 7, Sauver and M a J in row 8.
		PAform.add(PAform3);
		GridBagLayout gbl_PAform3 = new GridBagLayout();
		gbl_PAform3.columnWeights = new double[]{0.0, 0.0, 0.0, 1.0};
		gbl_PAform3.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0};
		PAform3.setLayout(gbl_PAform3);

		lblX = new JLabel("X");
		GridBagConstraints gbc_lblX = new GridBagConstraints();
		gbc_lblX.insets = new Insets(0, 0, 5, 5);
		gbc_lblX.gridx = 0;
		gbc_lblX.gridy = 2;
		PAform3.add(lblX, gbc_lblX);

		FOTFx = new JTextField();
		GridBagConstraints gbc_FOTFx = new GridBagConstraints();
		gbc_FOTFx.fill = GridBagConstraints.HORIZONTAL;
		gbc_FOTFx.insets = new Insets(0, 0, 5, 5);
		gbc_FOTFx.gridx = 0;
		gbc_FOTFx.gridy = 3;
		PAform3.add(FOTFx, gbc_FOTFx);
		FOTFx.setText("000");
		FOTFx.setColumns(3);

		lblY = new JLabel("Y");
		GridBagConstraints gbc_lblY = new GridBagConstraints();
		gbc_lblY.insets = new Insets(0, 0, 5, 5);
		gbc_lblY.gridx = 1;
		gbc_lblY.gridy = 2;
		PAform3.add(lblY, gbc_lblY);

		FOTFy = new JTextField();
		GridBagConstraints gbc_FOTFy = new GridBagConstraints();
		gbc_FOTFy.fill = GridBagConstraints.HORIZONTAL;
		gbc_FOTFy.insets = new Insets(0, 0, 5, 5);
		gbc_FOTFy.gridx = 1;
		gbc_FOTFy.gridy = 3;
		PAform3.add(FOTFy, gbc_FOTFy);
		FOTFy.setText("000");
		FOTFy.setColumns(3);

		lblX2 = new JLabel("X2");
		GridBagConstraints gbc_lblX2 = new GridBagConstraints();
		gbc_lblX2.insets = new Insets(0, 0, 5, 5);
		gbc_lblX2.gridx = 2;
		gbc_lblX2.gridy = 2;
		PAform3.add(lblX2, gbc_lblX2);

		FOTFx2 = new JTextField();
		GridBagConstraints gbc_FOTFx2 = new GridBagConstraints();
		gbc_FOTFx2.fill = GridBagConstraints.HORIZONTAL;
		gbc_FOTFx2.insets = new Insets(0, 0, 5, 5);
		gbc_FOTFx2.gridx = 2;
		gbc_FOTFx2.gridy = 3;
		PAform3.add(FOTFx2, gbc_FOTFx2);
		FOTFx2.setText("000");
		FOTFx2.setColumns(3);

		lblY2 = new JLabel("Y2");
		GridBagConstraints gbc_lblY2 = new GridBagConstraints();
		gbc_lblY2.insets = new Insets(0, 0, 5, 0);
		gbc_lblY2.gridx = 3;
		gbc_lblY2.gridy = 2;
		PAform3.add(lblY2, gbc_lblY2);

		FOTFy2 = new JTextField();
		GridBagConstraints gbc_FOTFy2 = new GridBagConstraints();
		gbc_FOTFy2.fill = GridBagConstraints.HORIZONTAL;
		gbc_FOTFy2.insets = new Insets(0, 0, 5, 0);
		gbc_FOTFy2.gridx = 3;
		gbc_FOTFy2.gridy = 3;
		PAform3.add(FOTFy2, gbc_FOTFy2);
		FOTFy2.setText("000");
		FOTFy2.setColumns(3);

		lblFt = new JLabel("Ft");
		GridBagConstraints gbc_lblFt = new GridBagConstraints();
		gbc_lblFt.insets = new Insets(0, 0, 5, 5);
		gbc_lblFt.gridx = 0;
		gbc_lblFt.gridy = 4;
		PAform3.add(lblFt, gbc_lblFt);

		lblFg = new JLabel("Fg");
		GridBagConstraints gbc_lblFg = new GridBagConstraints();
		gbc_lblFg.insets = new Insets(0, 0, 5, 5);
		gbc_lblFg.gridx = 1;
		gbc_lblFg.gridy = 4;
		PAform3.add(lblFg, gbc_lblFg);

		lblBg = new JLabel("Bg");
		GridBagConstraints gbc_lblBg = new GridBagConstraints();
		gbc_lblBg.insets = new Insets(0, 0, 5, 5);
		gbc_lblBg.gridx = 2;
		gbc_lblBg.gridy = 4;
		PAform3.add(lblBg, gbc_lblBg);

		// Opens the font chooser on the zone's current font, built from its name, style and size
		// cells, and writes the choice back to those cells. A non-integer style or size throws
		// NumberFormatException before the dialog opens.
		FOBTft = new JButton("A");
		FOBTft.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int idx=CBzones.getSelectedIndex();
				if (idx<form.nblig && FOCKmodif.isSelected())
				{
					fontchooser=new JFontChooser();
					int result;
					Font ftold=new Font(form.GetTable(Forms.COL_FTNAME, idx), Integer.parseInt(form.GetTable(Forms.COL_FTSTYLE, idx)), Integer.parseInt(form.GetTable(Forms.COL_FTSIZE, idx)));
					fontchooser.setSelectedFont(ftold);
					result=fontchooser.showDialog(null);
					if (result == 0)
					{
						Font font=fontchooser.getSelectedFont();
						form.PutTable(Forms.COL_FTNAME, idx, font.getName());
						form.PutTable(Forms.COL_FTSTYLE, idx, Integer.toString(font.getStyle()));
						form.PutTable(Forms.COL_FTSIZE, idx, Integer.toString(font.getSize()));
					}
				}
			}
		});

		// Copies the four coordinates and the column count from the fields into the form row, then
		// lays out the preview again; the layout is redone even when zone editing is off.
		FOBTmaj = new JButton("M a J");
		FOBTmaj.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int idx=CBzones.getSelectedIndex();
				if (idx<form.nblig && FOCKmodif.isSelected())
				{
					form.PutTable(Forms.COL_X, idx, FOTFx.getText());
					form.PutTable(Forms.COL_Y, idx, FOTFy.getText());
					form.PutTable(Forms.COL_X2, idx, FOTFx2.getText());
					form.PutTable(Forms.COL_Y2, idx, FOTFy2.getText());
					form.PutTable(Forms.COL_NCOLS, idx, FOTFncols.getText());
				}
				PAimg.ModifyForm(form);
				PAimg.repaint();
			}
		});

		lblCols = new JLabel("Cols");
		GridBagConstraints gbc_lblCols = new GridBagConstraints();
		gbc_lblCols.insets = new Insets(0, 0, 5, 0);
		gbc_lblCols.gridx = 3;
		gbc_lblCols.gridy = 4;
		PAform3.add(lblCols, gbc_lblCols);

		FOTFncols = new JTextField();
		// Starts disabled; EnableForm switches it along with the other zone controls.
		FOTFncols.setEnabled(false);
		FOTFncols.setText("000");
		GridBagConstraints gbc_FOTFncols = new GridBagConstraints();
		gbc_FOTFncols.insets = new Insets(0, 0, 5, 0);
		gbc_FOTFncols.fill = GridBagConstraints.HORIZONTAL;
		gbc_FOTFncols.gridx = 3;
		gbc_FOTFncols.gridy = 5;
		PAform3.add(FOTFncols, gbc_FOTFncols);
		FOTFncols.setColumns(3);
		FOBTmaj.setEnabled(false);
		GridBagConstraints gbc_FOBTmaj = new GridBagConstraints();
		gbc_FOBTmaj.fill = GridBagConstraints.HORIZONTAL;
		gbc_FOBTmaj.gridwidth = 2;
		gbc_FOBTmaj.gridx = 2;
		gbc_FOBTmaj.gridy = 8;
		PAform3.add(FOBTmaj, gbc_FOBTmaj);

		separator = new JSeparator();
		GridBagConstraints gbc_separator = new GridBagConstraints();
		gbc_separator.fill = GridBagConstraints.HORIZONTAL;
		gbc_separator.gridwidth = 4;
		gbc_separator.insets = new Insets(0, 0, 5, 0);
		gbc_separator.gridx = 0;
		gbc_separator.gridy = 7;
		PAform3.add(separator, gbc_separator);
		GridBagConstraints gbc_FOBTft = new GridBagConstraints();
		gbc_FOBTft.fill = GridBagConstraints.HORIZONTAL;
		gbc_FOBTft.insets = new Insets(0, 0, 5, 5);
		gbc_FOBTft.gridx = 0;
		gbc_FOBTft.gridy = 5;
		PAform3.add(FOBTft, gbc_FOBTft);

		// The color dialog opens on black, not on the zone's current color, and the choice is
		// stored only while zone editing is on.
		FOBTfg = new JButton("Fg");
		FOBTfg.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Color color = JColorChooser.showDialog(null, "Choix de la couleur Fg", Color.BLACK);
				if (color != null)
				{
					int idx=CBzones.getSelectedIndex();
					if (idx<form.nblig && FOCKmodif.isSelected())
					{
						// Stored as the signed ARGB int, e.g. opaque blue as -16776961, which
						// AfficheForm parses back.
						form.PutTable(Forms.COL_FG, idx, Integer.toString(color.getRGB()));
						FOBTfg.setForeground(color);
						FOBTfg.setBackground(color);
					}
				}
			}
		});
		FOBTfg.setForeground(Color.BLACK);
		FOBTfg.setBackground(Color.BLACK);
		GridBagConstraints gbc_FOBTfg = new GridBagConstraints();
		gbc_FOBTfg.fill = GridBagConstraints.HORIZONTAL;
		gbc_FOBTfg.insets = new Insets(0, 0, 5, 5);
		gbc_FOBTfg.gridx = 1;
		gbc_FOBTfg.gridy = 5;
		PAform3.add(FOBTfg, gbc_FOBTfg);

		FOBTbg = new JButton("Bg");
		FOBTbg.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Color color = JColorChooser.showDialog(null, "Choix de la couleur Bg", Color.WHITE);
				if (color != null)
				{
					int idx=CBzones.getSelectedIndex();
					if (idx<form.nblig && FOCKmodif.isSelected())
					{
						form.PutTable(Forms.COL_BG, idx, Integer.toString(color.getRGB()));
						FOBTbg.setForeground(color);
						FOBTbg.setBackground(color);
					}
				}
			}
		});
		FOBTbg.setForeground(Color.WHITE);
		FOBTbg.setBackground(Color.WHITE);
		GridBagConstraints gbc_FOBTbg = new GridBagConstraints();
		gbc_FOBTbg.fill = GridBagConstraints.HORIZONTAL;
		gbc_FOBTbg.insets = new Insets(0, 0, 5, 5);
		gbc_FOBTbg.gridx = 2;
		gbc_FOBTbg.gridy = 5;
		PAform3.add(FOBTbg, gbc_FOBTbg);

		// Visibility and opacity are written as "true" or "false" as soon as the box is clicked,
		// without M a J.
		FOCKvisible = new JCheckBox("Visible");
		FOCKvisible.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				int idx=CBzones.getSelectedIndex();
				if (idx<form.nblig && FOCKmodif.isSelected()) form.PutTable(Forms.COL_VISIBLE, idx, Boolean.toString(FOCKvisible.isSelected()));
			}
		});
		GridBagConstraints gbc_FOCKvisible = new GridBagConstraints();
		gbc_FOCKvisible.fill = GridBagConstraints.HORIZONTAL;
		gbc_FOCKvisible.anchor = GridBagConstraints.WEST;
		gbc_FOCKvisible.gridwidth = 2;
		gbc_FOCKvisible.insets = new Insets(0, 0, 5, 5);
		gbc_FOCKvisible.gridx = 0;
		gbc_FOCKvisible.gridy = 6;
		PAform3.add(FOCKvisible, gbc_FOCKvisible);

		FOCKopaque = new JCheckBox("Opaque");
		FOCKopaque.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				int idx=CBzones.getSelectedIndex();
				if (idx<form.nblig && FOCKmodif.isSelected()) form.PutTable(Forms.COL_OPAQUE, idx, Boolean.toString(FOCKopaque.isSelected()));
			}
		});
		GridBagConstraints gbc_FOCKopaque = new GridBagConstraints();
		gbc_FOCKopaque.fill = GridBagConstraints.HORIZONTAL;
		gbc_FOCKopaque.insets = new Insets(0, 0, 5, 0);
		gbc_FOCKopaque.anchor = GridBagConstraints.WEST;
		gbc_FOCKopaque.gridwidth = 2;
		gbc_FOCKopaque.gridx = 2;
		gbc_FOCKopaque.gridy = 6;
		PAform3.add(FOCKopaque, gbc_FOCKopaque);

		// Applies the field values like M a J, then asks for a file name, proposing form.ficpath,
		// saves there and puts the file name in the checkbox text. Cancel keeps the field values
		// in form but writes nothing.
		FOBTSauverForm = new JButton("Sauver");
		FOBTSauverForm.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int idx=CBzones.getSelectedIndex();
				if (idx<form.nblig && FOCKmodif.isSelected())
				{
					form.PutTable(Forms.COL_X, idx, FOTFx.getText());
					form.PutTable(Forms.COL_Y, idx, FOTFy.getText());
					form.PutTable(Forms.COL_X2, idx, FOTFx2.getText());
					form.PutTable(Forms.COL_Y2, idx, FOTFy2.getText());
					form.PutTable(Forms.COL_NCOLS, idx, FOTFncols.getText());
				}
				filechooser=new JFileChooser();
				filechooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
				filechooser.setCurrentDirectory(new File(prefs.dirform));
				filechooser.setSelectedFile(new File(form.ficpath));
				int status=filechooser.showSaveDialog(null);
				if (status==JFileChooser.APPROVE_OPTION) {
					File file=filechooser.getSelectedFile();
					form.ficpath=file.getAbsolutePath();
					form.Save(form.ficpath);
					PAimg.ModifyForm(form);
					PAimg.repaint();
					FOCKmodif.setText("Form "+file.getName());
				}
			}
		});
		GridBagConstraints gbc_FOBTSauverForm = new GridBagConstraints();
		gbc_FOBTSauverForm.fill = GridBagConstraints.HORIZONTAL;
		gbc_FOBTSauverForm.gridwidth = 2;
		gbc_FOBTSauverForm.insets = new Insets(0, 0, 0, 5);
		gbc_FOBTSauverForm.gridx = 0;
		gbc_FOBTSauverForm.gridy = 8;
		PAform3.add(FOBTSauverForm, gbc_FOBTSauverForm);

		// font preference is stored as "name:style:size"
		int idx1=prefs.txtfont.indexOf(':');
		int idx2=prefs.txtfont.indexOf(':',idx1+1);
		String txtftname=prefs.txtfont.substring(0, idx1);
		String txtftst=prefs.txtfont.substring(idx1+1, idx2);
		String txtftsz=prefs.txtfont.substring(idx2+1, prefs.txtfont.length());
		// For "Dialog:1:14" the colons at 6 and 8 give name Dialog, style 1 and size 14; a value
		// with fewer than two colons makes substring throw.
		Font txtfont=new Font(txtftname, Integer.parseInt(txtftst), Integer.parseInt(txtftsz));
		// Only the editable text fields get the prefs font; labels and buttons keep the
		// look-and-feel font.
		CATAdesc.setFont(txtfont);
		CATFnum.setFont(txtfont);
		CATFnom.setFont(txtfont);
		CATFname.setFont(txtfont);
		CATAstatsv.setFont(txtfont);
		CATAstatsh.setFont(txtfont);

		FOTFx.setFont(txtfont);
		FOTFy.setFont(txtfont);
		FOTFx2.setFont(txtfont);
		FOTFy2.setFont(txtfont);
		CATFref.setFont(txtfont);
		FOTFncols.setFont(txtfont);
		TFsubtxt.setFont(txtfont);


		// Each file is reopened only if it still exists, so a moved list or form leaves the
		// start-up defaults in place.
		if (Paths.get(prefs.dirlistes, prefs.ficlistes).toFile().exists()) ChargeListe(prefs.dirlistes, prefs.ficlistes);
		if (Paths.get(prefs.dirform, prefs.ficform).toFile().exists()) ChargeForm(prefs.dirform, prefs.ficform);


	}
}
