/*
 * Checked exception with no state of its own, visible only within this package.
 */
package ar.gob.telvizo.mobile.android.rootdetection.utils.roottools;

class AccessDeniedException extends Exception {

    private static final long serialVersionUID = 1L;

}
