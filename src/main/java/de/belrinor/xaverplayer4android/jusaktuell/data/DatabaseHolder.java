package de.belrinor.xaverplayer4android.jusaktuell.data;

public final class DatabaseHolder {

    private static DatabaseManager instance;

    /**
     * @return the DatabaseManager instance.<br>
     *         The instance is only created the first time the method is called.
     *         The same instance is returned on subsequent calls.
     */
    public static synchronized DatabaseManager getInstance() {

        // Lazily created under the class lock, so concurrent first calls still share one
        // DatabaseManager for the whole process.
        if (instance==null)
            instance = new DatabaseManager();

        return instance;
    }
}
