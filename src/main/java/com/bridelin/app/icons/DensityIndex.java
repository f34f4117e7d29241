/*
 * Looks up the seven Density instances by name, so get("R3") returns density3; it is built while
 * Density initializes, after those instances exist.
 */
package com.bridelin.app.icons;

import java.util.HashMap;

final class DensityIndex extends HashMap {

	DensityIndex() {
		put(Density.density0.name, Density.density0);
		put(Density.density1.name, Density.density1);
		put(Density.density2.name, Density.density2);
		put(Density.density3.name, Density.density3);
		put(Density.density4.name, Density.density4);
		put(Density.density5.name, Density.density5);
		put(Density.density6.name, Density.density6);
	}
}
