import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryIteratorException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.ListModel;

// Contient les donnees des fichiers apres ouverture du repertoire
public class DirAny
{
    // Donnees RepFic
    public String dirtop = ""; // repertoire courant
    public ArrayList<String> dirlist = new ArrayList<>(); // liste des fichiers
    public int idx = 0; // index du fichier courant
    public String ficsel = ""; // fichier sélectionné
    /**
     * nbfic is set from the list size only after a successful scan, and it is the bound that
     * Selectionne(int), Precedent and Suivant check; it is not updated if dirlist is edited
     * directly.
     */
    public int nbfic = 0; // nb de fichiers

    DirAny()
    {
        RAZ();
    }

    /**
     * Clears the selection state but leaves the sort order and list capacity as they are; a later
     * Open overwrites dirtop only when the directory exists.
     */
    public void RAZ()
    {
        dirtop = "";
        dirlist.clear();
        idx = 0;
        ficsel = "";
        nbfic = 0;
    }

    // Construction à partir d'un repertoire source (fichiers et repertoires)
    public void Open(String dir)
    {
        Open_all(dir);
    }

    // Construction à partir d'un repertoire source (fichiers et repertoires)
    public void Open_all(String dir)
    {
        Open_any(dir, true, true, false);
    }

    // Construction à partir d'un repertoire source (fichiers sauf les csv)
    public void Open_ficnocsv(String dir)
    {
        Open_any(dir, true, false, true);
    }

    // Construction à partir d'un repertoire source (que les fichiers)
    public void Open_ficonly(String dir)
    {
        Open_any(dir, true, false, false);
    }

    // Construction à partir d'un repertoire source (que les repertoires)
    public void Open_dironly(String dir)
    {
        Open_any(dir, false, true, false);
    }

    // C'est la méthode générique
    private void Open_any(String dir, boolean showfiles, boolean showdirs, boolean nocsv)
    {
	try 
    {
            // A null or missing directory leaves every field unchanged, so the previous listing
            // and selection stay in place.
            if ((dir != null) && (new File(dir).exists())) 
	    {
		// dirtop keeps a trailing separator so that callers can prepend it directly to a name
		// taken from dirlist.
		dirtop = dir + File.separator;
		dirlist.clear();
		idx = 0;
        		Path pathtop = Paths.get( dirtop ); 
                String mimetype="";
        		// On an I/O error partway through, the entries read so far are kept, and nbfic and
        		// the sort below still run on that partial list.
        		try ( DirectoryStream<Path> stream = Files.newDirectoryStream( pathtop ) ) 
		{
		    for ( Path file: stream ) 
		    {
                        // conserve les sous répertoires ?
                        if ((showdirs) && (file.toFile().isDirectory()))
			{ 
			    dirlist.add( file.getFileName().toString() );
                        }
                        // conserve les fichiers ?
		        if ((showfiles) && (file.toFile().isFile()))
			{
                            // sans filtre ?
                            if (!nocsv) 
			    {
		                dirlist.add( file.getFileName().toString() );
                            }
                            else
			    {
                               // il faut filtrer pour écarter les csv !
                               mimetype=Files.probeContentType(file);
                               // probeContentType may return null when the type is unknown, and
                               // such files are kept; only an exact "text/csv" result excludes a
                               // file.
                               if (!"text/csv".equals(mimetype))
		    	       {
		    	           dirlist.add( file.getFileName().toString() );
                               }
                            }
		        }
		    } 
		}
		catch ( IOException | DirectoryIteratorException x ) 
		{
		    System.err.println( x );
		}
                nbfic=dirlist.size();
                // Names are sorted by String order, so upper case comes before lower case and "10"
                // sorts before "9". idx was reset to the first entry above.
                Collections.sort ( dirlist );
            }
    	} 
	catch (Throwable e) { throw lombok.Lombok.sneakyThrow(e); }
    }

    // Selectionne un nouveau fichier par son index
    public String Selectionne(int noml)
    {
        // An out-of-range index keeps the previous selection and returns it, and idx is not
        // changed, so Suivant and Precedent continue from the old position.
        if ((noml>=0) && (noml<nbfic))
        {
            ficsel=dirlist.get(noml);
        }
        return ficsel;
    }

    // Selectionne un nouveau fichier par son nom
    public int Selectionne(String fic)
    {
	// This is an exact, case-sensitive match on the bare file name, without the dirtop prefix;
	// when the name is absent the current idx is returned unchanged.
	int noml = dirlist.indexOf(fic);
	if (noml>-1)
        {
	    idx=noml;
	    ficsel=dirlist.get(idx);
	}
	return idx;
    }

    // Selectionne le fichier précédent
    public void Precedent()
    {
        idx--;
        // Wraps from the first entry to the last. On an empty list idx becomes -1 and get throws.
        if (idx<0) idx=nbfic-1;
        ficsel=dirlist.get(idx);
    }

    // Selectionne le fichier suivant
    public void Suivant()
    {
        idx++;
        // Wraps from the last entry to the first. On an empty list idx is 0 and get throws
        // IndexOutOfBoundsException.
        if (idx>=nbfic) idx=0;
        ficsel=dirlist.get(idx);
    }

    // Retourne la liste des fichiers
    ListModel<String> Liste() 
    {
        // A new model is built on each call, so later changes to dirlist are not reflected in
        // models already handed out.
        DefaultListModel<String> liste_col1 = new DefaultListModel<>();
	for (int i=0;i<dirlist.size();i++)
        {
            liste_col1.addElement(dirlist.get(i));
	}
        return liste_col1 ;
    }

    // Retourne la liste des fichiers pour une combobox
    ComboBoxModel<String> ListeBox()
    {
	DefaultComboBoxModel<String> liste_col1 = new DefaultComboBoxModel<>();
	for (int i=0;i<dirlist.size();i++)
	{
	    liste_col1.addElement(dirlist.get(i));
	}
	return liste_col1;
    }

    //Affichage de l'objet
    public void Debug()
    {
	System.out.print("# ###############################################################################\n");
            System.out.print("# DEBUG:\n");
	System.out.print("# dirtop   = " + dirtop + "\n");
	System.out.print("# nbfic    = " + nbfic + "\n");
	System.out.print("# dirlist  = " + dirlist.toString() + "\n");
	System.out.print("# idx      = " + idx + "\n");
	System.out.print("# ficsel   = " + ficsel + "\n");
	System.out.print("# ###############################################################################\n");
    }
}
