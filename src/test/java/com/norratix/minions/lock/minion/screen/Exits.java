/*
 * Runs an action under a temporary security manager that allows every permission but turns an exit
 * into a recorded SecurityException, then restores the previous manager.
 */
package com.norratix.minions.lock.minion.screen;

import java.security.Permission;

/** Runs an action and tells whether it called System.exit, which is stopped by a SecurityException. */
public final class Exits {

    private Exits() {
    }

    public static boolean exits(Runnable action) {
        // A one-slot array lets the anonymous manager set the flag that is read after the run.
        final boolean[] called = {false};
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                called[0] = true;
                throw new SecurityException("System.exit(" + status + ")");
            }
        });
        try {
            action.run();
        } catch (RuntimeException e) {
            // Runtime exceptions not caused by the blocked exit still reach the caller.
            if (!called[0]) {
                throw e;
            }
        } finally {
            System.setSecurityManager(before);
        }
        return called[0];
    }
}
