// Remplaçant (stand-in) de la classe extérieure org.eclipse.wb.swing.FocusTraversalOnArray,
// écrit d'après ses appels dans Jdrdeck : l'ordre du focus suit le tableau donné.
package org.eclipse.wb.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;

public class FocusTraversalOnArray extends FocusTraversalPolicy
{
	private final Component[] composants;

	// Le tableau peut contenir des champs encore nuls : ils sont sautés
	public FocusTraversalOnArray(Component[] composants)
	{
		this.composants = composants;
	}

	// Cherche depuis le composant donné dans le sens pas (+1 ou -1), en bouclant aux extrémités
	private Component Cherche(Component depart, int pas)
	{
		int n = composants.length;
		int idx = -1;
		for (int i = 0; i < n; i++) if (depart != null && composants[i] == depart) idx = i;
		if (idx < 0) idx = (pas > 0) ? -1 : n;
		for (int k = 1; k <= n; k++)
		{
			Component c = composants[Math.floorMod(idx + pas * k, n)];
			// Only null entries are skipped here; the library class skips disabled or hidden
			// components instead.
			if (c != null) return c;
		}
		return null;
	}

	public Component getComponentAfter(Container conteneur, Component composant)
	{
		return Cherche(composant, 1);
	}

	public Component getComponentBefore(Container conteneur, Component composant)
	{
		return Cherche(composant, -1);
	}

	public Component getFirstComponent(Container conteneur)
	{
		return Cherche(null, 1);
	}

	public Component getLastComponent(Container conteneur)
	{
		return Cherche(null, -1);
	}

	public Component getDefaultComponent(Container conteneur)
	{
		return getFirstComponent(conteneur);
	}
}
