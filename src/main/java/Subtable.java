import java.util.ArrayList;
import java.util.Arrays;

public class Subtable extends Table 
{
    public final static int COL_SUBIDX=0; // code de l'objet principal
    public final static int COL_NAME  =1; // nom
    public final static int COL_NUM   =2; // numéro
    public final static int COL_PHOTO =3; // photo
    public final static int COL_ICONE =4; // icone
    public int subidxmax; // index max actuel
    public int subidxsel; // index selectionné

    // Constructeur
    Subtable() 
    {	
	super();
	subidxmax=0;
	subidxsel=0;
	nbcol=5;nblig=1; // Nb de colonnes et de lignes de la Table
	entete = new ArrayList<>( Arrays.asList( "SubIdx" , "Nom" , "Num" , "X" , "Icone" ) );
	// The initial row has the "aucun" name with subidx 0, and nblig=1 must count it.
	table = new ArrayList<>( Arrays.asList( "0" , "aucun" , "0" , "" , "/Icone"));
    }
	
    // nouveau subidx
    public void NewSubidx()
    {
	// réserve un nouveau subidx et l'applique à toutes les lignes
	subidxsel=subidxmax;
	subidxmax++;
	for (int l=0;l<nblig;l++) table.set(l*nbcol+COL_SUBIDX,""+subidxsel);
    }

    // SetSubidx
    public void SetSubidx(String idx)
    {
	// A non-numeric idx throws NumberFormatException before any cell is changed. subidxmax is not
	// raised, so NewSubidx can later hand out an index equal to a value that was set here.
	subidxsel=Integer.parseInt(idx);
	for (int l=0;l<nblig;l++) table.set(l*nbcol+COL_SUBIDX,idx);
    }

    // Ajout d'une ligne complete
    public void AddLine(String subidx, String nom, String num, String icone)
    {
	table.add(subidx); // colonne 0
	table.add(nom);
	table.add(num);
	table.add("");
	table.add(icone);
	// Exactly five values must be added per row, or every later row*nbcol offset will be shifted.
	nblig++;
    }

    // Ajout d'une sousligne
    public void AddSubline(String icon, String name)
    {
	table.add(""+subidxsel); // colonne 0
	table.add(name);
	// The num column takes the index of the row being added; for example, with 3 rows present it
	// is "3".
	table.add(""+nblig);
	table.add("");
	table.add(icon);
	nblig++;
    }
}
