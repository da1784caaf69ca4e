import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.ListModel;

//============================================
public class Table {
//============================================

    public String vers    = "V4.1";
    public String ficpath = ""; //chemin du fichier chargé (avec nom) ou non si deck local

    public int        nbcol   = 0;
    public int        nblig   = 0;
    public ArrayList<String> table   = new ArrayList<String>();
    public ArrayList<String> entete  = new ArrayList<String>();

    //NB PIECE DECK: Est dans csv = continue et commence 0
    //ICI: First colnums here (COL_ICONE = 4;..), MUST MATCH csv

    //colnums csv     0         1      2      3      4      5    6      7       8      9      10
    public static final int COL_NUM    =  0;
    /**
     * These indexes count table columns without the type tag that precedes them in each file line.
     */
    public static final int COL_NAME   =  1;
    public static final int COL_NAMEUS =  2;   
    public static final int COL_PHOTO  =  3;
    public static final int COL_ICONE  =  4;
    public static final int COL_REF    =  5;   
    public static final int COL_DESC   =  6;   
    public static final int COL_SUBIDX =  7;
    public static final int COL_FOND   =  8;
    public static final int COL_STATSH =  9;
    public static final int COL_STATSV = 10;
    //Max: 10

    //INIT DEFAULT DATA: 2 objets, 1 ligne == 11 colnums
    public Table() {
        // The default deck has 11 columns matching the COL_ constants, with row 0 as the "none"
        // entry.
        ficpath = "defaultdeck.csv";
        nbcol = 11;
        nblig = 2;
        entete = new ArrayList<String>(Arrays.asList("Num","NomFR","NameUS","Photo","Icone","Ref","Desc", "Subidx","Fond","StatsH","StatsV"));
        table = new ArrayList<String>(Arrays.asList(
                    "0","aucun" ,"none" ,"" ,"" ,"Ref","Desc","","","","",
                    "1","objet1","item1","" ,"" ,"Ref","Desc","","","",""));
    }

    //INIT generalisé avec colnums et reset autres data
    public Table(int inicol, int inilig) {
        // Headers are named "COL0", "COL1"… and every cell starts as an empty string.
        nbcol = inicol;
        nblig = inilig;
        table.clear();
        entete.clear();
        int col=0; int lig=0;
        for (col=0; col<nbcol; col++) entete.add("COL"+col);
        for (lig=0; lig<nblig; lig++)
            for (col=0; col<nbcol; col++) table.add("");
    }

    //SAUVER FICHIER--------------------------
    String Save   (String type, String fichier) {return Save_data(type, fichier, false, vers);}
    /**
     * Appends to an existing file, adding a new "#" and HEAD block before this table's rows.
     */
    String Append (String type, String fichier) {return Save_data(type, fichier, true, vers);}
    String Save_data (String type, String fichier, boolean append, String version) {
        String errmsg="";
        PrintWriter out = null;
        try {
            // In append mode several types can share one file, each with its own "#" and HEAD
            // lines; Load picks rows by type tag.
            out = new PrintWriter(new FileWriter(fichier, append));
            out.println("# "+type+" - "+version);
            int i=0;
            out.print("HEAD");
            for (;i<entete.size();i++) 
                out.print(";"+entete.get(i));
            out.println(""); //fin de ligne pour prochain type ou fin de tout
            for (i=0;i<nblig;i++) {
                int j=0;
                out.print(type);
                for (;j<nbcol;j++) {
                    String colval = table.get(i*nbcol+j);
                    // The file is ";"-separated and line-based, so a newline or ";" inside a cell
                    // would split it; newlines become "§", ";" becomes "," and quotes are removed.
                    colval = colval.replaceAll("\n","§"); //précaution au cas où...
                    colval = colval.replaceAll(";", ",");
                    colval = colval.replaceAll("\"", "");
                    out.print(";"+colval);
                }
                out.println(""); //fin de ligne pour prochaine ligne
            }
            System.out.println(">> fichier sauvegardé: "+fichier);
        } catch (IOException ioerr) {
            System.err.println("ERREUR SAUVER "+fichier+": Caught IOException: " +ioerr.getMessage());
            errmsg=fichier+"\n\nError while saving file:\n"+ioerr.getMessage();
        } finally {
            if (out != null) out.close();
        }
        // Empty string means success; otherwise a message ready to show the user.
        return errmsg;
    }

    //CHARGER CSV: seulement les lignes du type = data, ajoutées à la table
    int Load (String datatype, String fichier) {
        //en fait le nombre de colonnes attendues est fixe (nbcol)
        //NBCOLS dans fichier lu est SANS importance
        int error=0;

        int datafound = 0; //=1 si on a chargé SOMETHING
        try {
            BufferedReader ficin = new BufferedReader(new FileReader(fichier));
            //données séparées par ";"
            //interdit de mettre un ";" dans une colonne donc
            //"§" remplace les retours à la ligne dans les textes
            String ligne;
            while ((ligne=ficin.readLine()) !=null) // 1 ligne = 10 ou 11 ou 12 etc colonnes
                if (!ligne.isEmpty() && ligne.charAt(0) != '#') { //commentaire OU lignes VIDES
            	
                    int ptr1=0; int ptr2=0; int col=0;
                    int type=0; //1= headline, 2 = data (type objet)
                    //Normalement, seule la colonne=0 a type si vide on end ligne.
                    ptr2 = ligne.indexOf(";", ptr1+0);
                    if (ptr2 < 0) ptr2 = ligne.length();
                    // Using <= lets the field after a trailing ";" be read as an empty string
                    // rather than lost.
                    while (ptr1<=ligne.length()) {
                        String lex = ligne.substring(ptr1,ptr2);
                        if (col==0) { //selon types est FIXE à 0
                            if (lex.equals("HEAD")) type=1;
                            if (lex.equals(datatype)) { type=2; datafound=1;}
                        } else {
                            switch (type) {
                                case 2: //seulement data
                                    // Column 0 of each line is the type tag, so file fields
                                    // 1..nbcol hold table columns 0..nbcol-1; fields beyond that
                                    // are dropped.
                                    if (col<nbcol+1) { //col au dessus de nbcols = ignorée
                                        // Restores the line breaks that Save_data turned into "§";
                                        // the ";" and quote substitutions are not undone.
                                        lex = lex.replaceAll("§","\n");
                                        table.add(lex);
                                    }
                                    //autre data = autres col et autres types ou
                                    //header pas chargé (mais garde NBCOL pour table)
                                    break;
                                default:
                                    break;
                            } //switch
                        }            
                        // When no ";" is left, ptr2 is the line length, so ptr1 passes the end and
                        // the loop stops after the last field.
                        ptr1 = ptr2+1; //dernier ; accepté pour dernière colonne
                        ptr2 = ligne.indexOf(";", ptr1+0);
                        if (ptr2 < 0) ptr2 = ligne.length();
                        col++;
                    } //while

                } //if comm. + headline
            ficin.close();
            // Rows are appended to whatever the table already holds; nblig is rebuilt from the
            // cell count by integer division.
            nblig = table.size()/nbcol;
            ficpath = fichier;
        } catch (IOException ioerr) {
            error = 1;
            System.out.println("ERREUR CHARGER "+fichier+":"+ioerr);
        }
        return error;
    }

    void Debug() {
        int i=0; int j=0;
        i=0; System.out.print("DEBUG ENTETE ");
        for (;i<entete.size();i++) System.out.print(entete.get(i)+";");
        System.out.println();
        for (i=0;i<nblig;i++) {
            j=0; System.out.print("DEBUG ");
            for (;j<nbcol;j++) System.out.print(table.get(i*nbcol+j)+";");
            System.out.println();
        }
        System.out.println("DEBUG nbcol = "+nbcol+" nblig = "+nblig);
    }

    void RAZ() {
        table.clear();
        nblig=0;
    }

    String GetEntete (int col) {
        return entete.get(col);
    }

    /**
     * The table is one flat row-major list: cell (col, lig) sits at lig*nbcol+col, e.g. col 4 of
     * row 2 with 11 columns is index 26.
     */
    String GetTable (int col, int lig) {
        return table.get(lig * nbcol + col);
    }

    void PutTable (int col, int lig, String value) {
        table.set(lig * nbcol + col, value);
    }

    void AddEmptyLineTable() {
        int col=0;
        for (col=0; col<nbcol; col++)
            table.add("");
        nblig++;
    }
    
    
    public void AddLine(String num, String nom, String name, String photo, String icone, String ref, String desc, String subidx, String fond, String statsv, String statsh) {
        table.add(num);
        table.add(nom);
        table.add(name);
        table.add(photo);
        table.add(icone);
        table.add(ref);
        table.add(desc);
        table.add(subidx);
        table.add(fond);
        table.add(statsh);
        table.add(statsv);
        nblig++;
    }   
    
    
    public void DelIdx(int lig)
    {
        int from = lig*nbcol;
        for (int c=0; c<nbcol; c++)
            table.remove(from);
        nblig--;
    }


    public void MoveUpIdx(int lig)
    {
        int c=0;
        ArrayList<String> ligne = new ArrayList<String>();        
        int from = lig*nbcol;
        // With 11 columns, moving row 2 up takes indexes 22..32 and reinserts them from index 11,
        // before the old row 1.
        int to = (lig-1)*nbcol;
        // Row 0 cannot move up; the call does nothing.
        if (lig>0)
        {
            for (c=0; c<nbcol; c++)
            {
                ligne.add(table.get(from));
                table.remove(from);
            }
            for (c=0; c<nbcol; c++) table.add(to+c, ligne.get(c));
        }
    }   
    
    public void MoveDownIdx(int lig)
    {
        int c=0;
        ArrayList<String> ligne = new ArrayList<String>();        
        int from = lig*nbcol;
        // After the row is taken out, the next row slides to "from", so inserting at (lig+1)*nbcol
        // puts the moved row just after it.
        int to = (lig+1)*nbcol;
        // The last row cannot move down; the call does nothing.
        if (lig<nblig-1)
        {
            for (c=0; c<nbcol; c++)
            {
                ligne.add(table.get(from));
                table.remove(from);
            }
            // When the moved row becomes the last one, "to" equals the list size, so the cells are
            // appended instead.
            if (to<table.size()) 
            {
                for (c=0; c<nbcol; c++) table.add(to+c, ligne.get(c));
            }
            else for (c=0; c<nbcol; c++) table.add(ligne.get(c));
        }
    }       


    public void Copy(Table src)
    {
        nbcol = src.nbcol;
        nblig = src.nblig;
        if (nbcol>0) entete = new ArrayList<String>(src.entete);
        if (nblig*nbcol>0) table = new ArrayList<String>(src.table);
        else table.clear();
    } 
    

    //Append subtable(src) FILTERED by colnum
    //NB Fonctionne si vide
    public void ColnumAppendTable(int colnum, String val, Table src) {
        // An empty source adds nothing; both tables must have the same nbcol for the copied cells
        // to line up.
        if (src.nblig <= 0) return;
        for (int l=0; l<src.nblig; l++) {
            if (src.GetTable(colnum, l).equals(val)) {
                for (int c=0; c<src.nbcol; c++) table.add(src.GetTable(c, l));
                nblig++;
            }
        }
    }

    
    //PURGE data where colnum val correspond.
    public void ColnumPurge(int colnum, String val) {
        int ligrem=0;
        // Walking from the last row down keeps removals from shifting rows not yet checked.
        for (int l=nblig-1; l>=0; l--) {
            if (table.get(l * nbcol + colnum).equals(val)) {
                int from=l * nbcol;
               for (int c=0; c<nbcol; c++) table.remove(from);
               nblig--;

            }
        }
    }


    //ENGENDRE LES COL comme vue de la table
    //et autres pour les menus
    ListModel<String> Liste () {
        DefaultListModel<String> liste_col1 = new DefaultListModel<String>(); 
        for (int i=0;i< nblig;i++) {
            // Column 1 is COL_NAME, so lists and combo boxes show one name per row in row order.
            liste_col1.addElement(table.get(i*nbcol+COL_NAME));
        }
        return liste_col1;
    }

    //ENGENDRE LES COL comme vue de la table
    //et autres pour les menus
    ComboBoxModel<String> ListeBox () {
        DefaultComboBoxModel<String> liste_col1 = new DefaultComboBoxModel<String>(); 
        for (int i=0;i< nblig;i++) {
            liste_col1.addElement(table.get(i*nbcol+COL_NAME));
        }
        return liste_col1;
    }

  ListModel<String> ListeTable () {
      DefaultListModel<String> liste_data = new DefaultListModel<String>(); 
      int j=0;
      String ligne="";
      for (int i=0; i< nblig;i++) {
          j=0;
          ligne="";
          for (; j<nbcol; j++) {
              ligne += table.get(i*nbcol+j)+";";
          } //for j
          liste_data.addElement(ligne);
      } //for i
      return liste_data;
  }

    //-------------- JAVALIST
    ListModel<ImageIcon> ListeIcones (String dirtopicons) {
        URL noicourl = getClass().getResource("/icons/noicon.png"); //icône par défaut depuis les ressources
        DefaultListModel<ImageIcon> liste_col4 = new DefaultListModel<ImageIcon>(); 
        for (int i=0;i< nblig;i++) {
            // The directory is joined by plain concatenation, so it must end with a separator;
            // column 4 is COL_ICONE.
            String icopath=dirtopicons+table.get(i*nbcol+COL_ICONE);
           File f = new File(icopath);
           // A row whose icon file does not exist gets the bundled default icon, so the list
           // always has one entry per row.
           if (f.isFile())
                liste_col4.addElement(new ImageIcon(icopath,table.get(i*nbcol+COL_NAME)));
           else
                liste_col4.addElement(new ImageIcon(noicourl,table.get(i*nbcol+COL_NAME)));
        }
        return liste_col4;
    }
    
}
