package jp.lorvavo.nagisa.buricat;

/**
 * This file is auto-generated. Do not edit manually.
 */
public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE="jp.lorvavo.nagisa.buricat.permission.C2D_MESSAGE";
	}
}
