/*
 * Holds the app's C2D_MESSAGE permission name as a constant string.
 */
package com.elredor.android.ibasket;

public final class Manifest {

	public static final class permission {
		public static final String C2D_MESSAGE = "com.elredor.android.ibasket.pro.permission.C2D_MESSAGE";
	}

}
