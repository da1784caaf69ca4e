/*
 * Sets up a one-column table named "Dir" with four rows, stored flat in table: the photo,
 * background and icon directories plus a mask value of "true", indexed by the INFO_LIG constants.
 */
import java.util.ArrayList;
import java.util.Arrays;

public class Infotable extends Table
{
    public final static int INFO_COLDIR=0; // liste des repertoires

    public final static int INFO_LIGPHOTO=0;   
    public final static int INFO_LIGFOND=1;   
    public final static int INFO_LIGICONE=2;   
    public final static int INFO_LIGMASK=3;   

    // Constructeur
    Infotable() 
    {	
        super();
        nbcol=1;nblig=4;
        entete = new ArrayList<>(Arrays.asList( "Dir") );
        table = new ArrayList<>(Arrays.asList( "/Img/DirPhoto", "/Img/DirFond", "/Img/DirIcone","true" ));
    }
}
