/*
 * Holds the program's directory and file preferences and reads and writes them as a Java
 * properties file. Each directory starts as a subfolder of the working directory, and top is that
 * working directory with a trailing separator. Load overrides each field from the file, falls back
 * to top when a directory is missing, and clears a file name that is not found in its directory.
 * Save writes all nine fields under the same keys that Load reads.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.util.Properties;

// Fichier de préférences
public class Prefs 
{	
    /**
     * Load also uses this value as the fallback for any directory that does not exist.
     */
    String top = System.getProperty("user.dir")+File.separator;
    String dirphoto = Paths.get(top,"Img","Photos").toString()+File.separator; // dir par défaut
    String diricone = Paths.get(top,"Img","Icones").toString()+File.separator; // dir par défaut
    String dirfond = Paths.get(top,"Img","Decks").toString()+File.separator;   // dir par défaut
    String dirlistes = Paths.get(top,"Listes").toString()+File.separator;      // dir par défaut
    String dirgen = Paths.get(top,"Gen").toString()+File.separator;            // dir par défaut
    String dirform = Paths.get(top,"Forms").toString()+File.separator;         // dir par défaut
    String txtfont = "Monospaced:1:16";
    /**
     * These two names are relative to dirlistes and dirform, as the checks in Load show.
     */
    String ficlistes = ""; // fichier par défaut
    String ficform   = ""; // fichier par défaut

    // Affichage de l'objet
    public void Debug()
    {
	System.out.print("# ###############################################################################\n");
            System.out.print("# DEBUG:\n");
	System.out.print("# dirphoto   = " + dirphoto + "\n");
	System.out.print("# diricone   = " + diricone + "\n");
	System.out.print("# dirfond    = " + dirfond + "\n");
	System.out.print("# dirlistes  = " + dirlistes + "\n");
	System.out.print("# dirgen     = " + dirgen + "\n");
	System.out.print("# dirform    = " + dirform + "\n");
	System.out.print("# txtfont    = " + txtfont + "\n");
	System.out.print("# ficlistes  = " + ficlistes + "\n");
	System.out.print("# ficform    = " + ficform + "\n");
	System.out.print("# ###############################################################################\n");
    }

    // Load 
    void Load(String fichier)
    {
        // Any exception, including a missing preferences file, is printed and ends loading there:
        // fields already assigned keep their new values, and the rest keep their old ones.
        try
        {
            Properties p = new Properties();
	    // A missing key keeps the field's current value.
	    FileInputStream in = new FileInputStream(fichier);
	    p.load(in);
	    in.close();
            dirphoto = p.getProperty("dirphoto", dirphoto);
            // The directories are settled before the two file checks below, because those checks
            // resolve names against the final dirlistes and dirform.
            if (!new File(dirphoto).exists()) dirphoto=top;

            diricone = p.getProperty("diricone", diricone);
            if (!new File(diricone).exists()) diricone=top;

            dirfond = p.getProperty("dirfond", dirfond);
            if (!new File(dirfond).exists()) dirfond=top;

            dirlistes = p.getProperty("dirlistes", dirlistes);
            if (!new File(dirlistes).exists()) dirlistes=top;

            dirgen = p.getProperty("dirgen", dirgen);
            if (!new File(dirgen).exists()) dirgen=top;

            dirform = p.getProperty("dirform", dirform);
            if (!new File(dirform).exists()) dirform=top;

            // txtfont is not validated.
            txtfont = p.getProperty("txtfont", txtfont);

            ficlistes = p.getProperty("ficlistes", ficlistes);
	    // For example, if dirlistes fell back to top and ficlistes is "a.csv", the file checked is
	    // top/a.csv.
	    if (!(Paths.get(dirlistes,ficlistes).toFile().exists())) ficlistes="";

            ficform = p.getProperty("ficform", ficform);
	    if (!(Paths.get(dirform,ficform).toFile().exists())) ficform="";
        }
	catch (Exception e) 
	{
	    System.out.println(e);
	} 	
    }

    // Save 
    void Save(String fichier)
    {
        try
        {
            Properties p = new Properties();
            // These keys match the ones Load reads, so a saved file reloads the same values as
            // long as the paths still exist.
            p.put("dirphoto",dirphoto);
            p.put("diricone",diricone);
            p.put("dirfond",dirfond);
            p.put("dirlistes",dirlistes);
            p.put("dirgen",dirgen);
            p.put("dirform",dirform);
            p.put("txtfont",txtfont);
            p.put("ficlistes",ficlistes);
            p.put("ficform",ficform);
            FileOutputStream out = new FileOutputStream(fichier);
            // Properties.store writes the comment argument as a header line above the key/value
            // pairs.
            p.store(out,"/* properties updated */");
            out.close();
        }
	catch (Exception e) 
	{
	    // The error is only printed, so the caller cannot tell that saving failed.
	    System.out.println(e);
	} 	
    }
}
