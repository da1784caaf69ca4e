import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

// Base des tests : un banc neuf pour chaque test, fenêtre fermée après
abstract class Essai
{
	Fixture fx;

	@BeforeEach
	void avant() throws Exception
	{
		// A new temporary folder and prefs for each test, so tests share no files.
		fx = new Fixture();
	}

	@AfterEach
	void apres() throws Exception
	{
		fx.close();
	}
}
