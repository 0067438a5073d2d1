package unnamed;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ListenerRegistry implements Condition {
   private final Map listenersByKey = new HashMap();
   private final ReferenceQueue staleRefs = new ReferenceQueue();
   
   public ListenerRegistry() {
      super();
   }
   
   public boolean test(ValueProvider message) {
      return dispatch(message);
   }
   
   public boolean dispatch(ValueProvider message) {
      Object value = message.getValue();
      Object key = keyOf(value);
      Collection listeners = (Collection) listenersByKey.get(key);
      if (listeners != null) {
         synchronized (listeners) {
            for (Iterator i = new ArrayList(listeners).iterator(); i.hasNext();) {
               Condition listener = (Condition) ((WeakReference) i.next()).get();
               if (listener == null) {
                  i.remove();
               }
               else {
                  boolean handled = listener.test(message);
                  if (handled) {
                     return true;
                  }
               }
            }
            if (listeners.isEmpty()) {
               listenersByKey.remove(key);
            }
         }
      }
      return false;
   }
   
   /** The client's name for register (AppController.events). */
   public void subscribe(Object[] keys, Condition listener) {
      register(keys, listener);
   }

   /** The client's name for unregister; null keys take the listener away from every key. */
   public void unsubscribe(Object[] keys, Condition listener) {
      unregister(keys, listener);
   }

   public void register(Object[] keys, Condition listener) {
      purgeStale();
      for (int i = 0; i < keys.length; i++) {
         addListener(keys[i], listener);
      }
   }
   
   private final void addListener(Object key, Condition listener) {
      if (key instanceof WeakReference) {
         Object o = ((WeakReference) key).get();
         if (o == null) {
            return;
         }
         key = new WeakKey(o, staleRefs);
      }
      
      Collection listeners;
      synchronized (listenersByKey) {
         listeners = (List) listenersByKey.get(key);
         if (listeners == null) {
            listeners = new ArrayList();
            listenersByKey.put(key, listeners);
         }
      }
      synchronized (listeners) {
         listeners.add(new WeakReference(listener));
      }
   }
   
   public void unregister(Object[] keys, Condition listener) {
      purgeStale();
      if (keys != null) {
         for (int i = 0; i < keys.length; i++) {
            final Collection listeners;
            synchronized (listenersByKey) {
               Object key = keyOf(keys[i]);
               listeners = (List) listenersByKey.get(key);
            }
            if (listeners != null) {
               removeListener(listeners, listener);
            }
         }
      }
      else {
         synchronized (listenersByKey) {
            for (Iterator i = listenersByKey.entrySet().iterator(); i.hasNext();) {
               Map.Entry e = (Map.Entry) i.next();
               removeListener((Collection) e.getValue(), listener);
            }
         }
      }
   }
   
   private final Object keyOf(Object value) {
      if (value instanceof WeakReference) {
         Object referent = ((WeakReference) value).get();
         return (referent == null) ? null : new WeakKey(referent);
      }
      return new WeakKey(value);   
   }
   
   private static void removeListener(Collection listeners, Condition listener) {
      synchronized (listeners) {
         for (final Iterator i = listeners.iterator(); i.hasNext();) {
            final Condition l = (Condition) ((WeakReference) i.next()).get();
            if ((l == null) || (l == listener)) {
               i.remove();
            }
         }
      }
   }
   
   private final void purgeStale() {
      WeakKey k;
      while ((k = (WeakKey) staleRefs.poll()) != null) {
         if (k.get() == null) {
            synchronized (listenersByKey) {
               listenersByKey.remove(k);
            }
         }
      }
   }
   
   private static class WeakKey extends WeakReference {
      private final int hash;
      
      public WeakKey(Object o, ReferenceQueue que) {
         super(o, que);
         this.hash = o.hashCode();
      }
      
      public WeakKey(Object o) {
         this(o, null);
      }
      
      public boolean equals(Object o) {
         Object co = get();
         if ((o == co) || 
             (o == this) ||
             ((co != null) && co.equals(o))) {
            return true;
         }
         
         if (o instanceof WeakReference) {
            Object co2 = ((WeakReference) o).get();
            return ((co == co2) || ((co != null) && co.equals(co2)));
         }
         return false;
      }

      public int hashCode() {
         return hash;
      }
   }
}
