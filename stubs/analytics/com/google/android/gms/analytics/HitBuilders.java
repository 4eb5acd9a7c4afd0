// Stand-in for Google Analytics' HitBuilders: each builder gives the hit's fields as a map.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class HitBuilder<T extends HitBuilder> {
        protected Map<String, String> _campos = new HashMap<>();

        /**
         * Fields are kept under plain names such as tipo and categoria here, while the Google
         * Analytics builders use keys such as &t and &ec.
         */
        protected T set(String campo, String valor) {
            _campos.put(campo, valor);
            return (T) this;
        }

        public Map<String, String> build() {
            return new HashMap<>(_campos);
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
        public ScreenViewBuilder() { set("tipo", "screenview"); }
    }

    public static class ExceptionBuilder extends HitBuilder<ExceptionBuilder> {
        public ExceptionBuilder() { set("tipo", "exception"); }
        public ExceptionBuilder setDescription(String descripcion) { return set("descripcion", descripcion); }
        public ExceptionBuilder setFatal(boolean fatal) { return set("fatal", String.valueOf(fatal)); }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() { set("tipo", "event"); }
        public EventBuilder setCategory(String categoria) { return set("categoria", categoria); }
        public EventBuilder setAction(String accion) { return set("accion", accion); }
        public EventBuilder setLabel(String etiqueta) { return set("etiqueta", etiqueta); }
    }
}
