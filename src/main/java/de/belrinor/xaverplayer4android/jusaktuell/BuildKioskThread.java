/*
 * Runs one fresh KioskBuilder build on a separate, named background thread.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

final class BuildKioskThread extends Thread {
    BuildKioskThread(String name) {
        super(name);
    }

    @Override
    public final void run() {
        new KioskBuilder().build();
    }
}
