import java.util.ArrayList;
import java.util.Arrays;

// class Form : description des zones d'un layout
public class Forms extends Table
{                                                                                       
    /**
     * This version string is written by Save and Append together with the "FORM" tag.
     */
    public String vers = "V2.0";

    // Indice du num des colonnes
    public final static int COL_ZONE   =0;   // Nom de la Zone
    /**
     * X, Y, X2 and Y2 all default to 0 in every row.
     */
    public final static int COL_X      =1;   // X de la zone
    public final static int COL_Y      =2;   // Y de la zone
    public final static int COL_X2     =3;   // X2 de la Zone
    public final static int COL_Y2     =4;   // Y2 de la Zone
    public final static int COL_NCOLS  =5;   // nb de colonnes du gridbaglayout
    public final static int COL_FTNAME =6;   // Police de carac	: Nom (Arial, Times...)
    public final static int COL_FTSTYLE=7;   // Police de carac	: Style0 (Normal) 1 (Gras) 2 (Italic)
    public final static int COL_FTSIZE =8;   // Police de carac	: Taille
    public final static int COL_FG     =9;   // Couleur du texte
    /**
     * Colours are stored as signed ARGB integers: -16777216 is 0xFF000000 (opaque black) and -1 is
     * 0xFFFFFFFF (opaque white).
     */
    public final static int COL_BG     =10;   // Couleur de fond
    public final static int COL_VISIBLE=11;   // Visibilité de la zone ?
    public final static int COL_OPAQUE =12;   // Zone opaque ?

    // Indice des lignes de la table...
    public final static int LIG_TITRE =0;   // Zone Titre (1ere ligne !)
    public final static int LIG_FOND  =1;   // Zone du Fond 
    public final static int LIG_PHOTO =2;   // Zone Photo 
    public final static int LIG_ICONE =3;   // Zone Icone
    public final static int LIG_NUM   =4;   // Zone Num     
    public final static int LIG_DESC  =5;   // Zone Desc 
    public final static int LIG_REF   =6;   // Zone Ref 
    public final static int LIG_STATV =7;   // Zone Stat Vertical 
    public final static int LIG_STATH =8;   // Zone Stat Horizontal
    public final static int LIG_SUB1  =9;   // Zone Subobjet 1

    // Constructeur
    Forms()
    {	
	super();

        ficpath="./defaultform.csv";
	// nbcol and nblig must match the header length and the number of rows in the initial table,
	// which are 13 and 10.
	nbcol=13;nblig=10; // Nb de colonnes et de lignes de la Table
	entete = new ArrayList<>(
	      Arrays.asList( "zone" , "x" , "y" , "x2" , "y2" , "ncol" , "ftname" , "ftstyle" , "ftsize" , "fg" , "bg" , "visible" , "opaque"));

	// Définition du formulaire dans un array of string
        table = new ArrayList<>(
		Arrays.asList(
                "titre" , "0" , "0" , "0" , "0" , "1" , "Serif" , "0" , "12" , "-16777216" , "-1" , "true" , "false",
                "fond" , "0" , "0" , "0" , "0" , "1" , "Serif" , "0" , "12" , "-16777216" , "-1" , "true" , "false",
                "photo" , "0" , "0" , "0" , "0" , "1" , "Serif" , "0" , "12" , "-16777216" , "-1" , "true" , "false",
                "icone" , "0" , "0" , "0" , "0" , "1" , "Serif" , "0" , "12" , "-16777216" , "-1" , "true" , "false",
		"num" , "0" , "0" , "0" , "0" , "1" , "Serif" , "0" , "12" , "-16777216" , "-1" , "true" , "false",
		"desc" , "0" , "0" , "0" , "0" , "1" , "Serif" , "0" , "12" , "-16777216" , "-1" , "true" , "false",
		"ref" , "0" , "0" , "0" , "0" , "1" , "Serif" , "0" , "12" , "-16777216" , "-1" , "true" , "false",
		"statsv" , "0" , "0" , "0" , "0" , "1" , "Serif" , "0" , "12" , "-16777216" , "-1" , "true" , "false",
		"statsh" , "0" , "0" , "0" , "0" , "1" , "Serif" , "0" , "12" , "-16777216" , "-1" , "true" , "false",
		"Sub1" , "0" , "0" , "0" , "0" , "1" , "Serif" , "0" , "12" , "-16777216" , "-1" , "true" , "false" ));
    }

    int Load(String fichier)
    {
        // The "FORM" tag passed here is the same one that Save and Append use.
        return Load("FORM",fichier);
    }

    void Save(String fichier)
    {
        Save_data("FORM",fichier,false,vers);
    }

    void Append(String fichier)
    {
        Save_data("FORM",fichier,true,vers);
    }
}
