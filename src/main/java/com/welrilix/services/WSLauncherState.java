package com.welrilix.services;

/**
 * Tercer argumento de WSListener: la acción pedida y el dato que pasó quien la lanzó.
 */
public class WSLauncherState {

    private String _action;
    private Object _data;

    public WSLauncherState(String action, Object data) {
        _action = action;
        _data = data;
    }

    public String getAction() { return _action; }

    public Object getData() { return _data; }
}
