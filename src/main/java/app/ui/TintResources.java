package app.ui;

import java.io.Serializable;

/**
 * One HelpGuideActivity topic: its title, tag and steps in Indonesian and in English.
 */
public final class TintResources {
    public final Object tabIds;
    public final Serializable popupIds;
    public final Serializable menuIconIds;
    public final Object checkIds;
    public final Serializable selectHandleIds;
    public final Serializable textFieldIds;

    public TintResources(String _textFieldIds, String _menuIconIds, String _selectHandleIds,
                         String _popupIds, String[] _tabIds, String[] _checkIds) {
        textFieldIds = _textFieldIds;
        menuIconIds = _menuIconIds;
        selectHandleIds = _selectHandleIds;
        popupIds = _popupIds;
        tabIds = _tabIds;
        checkIds = _checkIds;
    }
}
