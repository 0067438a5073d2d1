package unnamed;

/**
 * Storage for profile entries by key.
 */
public interface ProfileStore {

    public void clearAll();
    
    public void refreshAll();
    
    /**
     * @param   key entry key
     * @param   id frame id (or -1 if unknown)
     * @param   pageCode page name of the frame
     * @param   autoCreateRequest true to send a request for the entry,
     *          false to just return it
     * @param   tabName tab name
     * @return  the entry for the key; if it was not in the store,
     *          a new ProfileEntry for it is made first.
     */
    public SkinDescriptor getProfile( String key, int id, String pageCode, boolean autoCreateRequest, String tabName);
    
    /**
     * @param   data update for one entry
     * @param   id frame id (or -1 if unknown)
     */
    public void applyUpdate( ConfigNode data, int id);
}
