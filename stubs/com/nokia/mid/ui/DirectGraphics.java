/*
 * Stand-in for the Nokia UI API's DirectGraphics (a handset vendor's extension that no registry
 * serves). The game only obtains one; it calls none of its methods.
 */
package com.nokia.mid.ui;

public interface DirectGraphics {
}
