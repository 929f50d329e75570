// Stand-in for the forgeport event bus: dispatches by event type (subclasses reach listeners of their
// supertypes), by priority from HIGHEST to LOWEST, in registration order within a priority; a cancelled
// event reaches only receiveCanceled listeners.
package com.zemobaki.forgeport.eventbus;

import com.zemobaki.forgeport.eventbus.api.Event;
import com.zemobaki.forgeport.eventbus.api.EventPriority;
import com.zemobaki.forgeport.eventbus.api.IEventBus;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.jodah.typetools.TypeResolver;

public class EventBus implements IEventBus {
    private static final class Listener {
        final EventPriority priority;
        final boolean receiveCanceled;
        final Class<?> type;
        final Consumer<Event> action;
        final Object owner;
        final long order;
        /** Only for listeners whose event type could not be resolved: event classes the lambda rejected. */
        final Set<Class<?>> rejected;

        Listener(EventPriority priority, boolean receiveCanceled, Class<?> type, Consumer<Event> action, Object owner,
                 long order, boolean guessed) {
            this.priority = priority == null ? EventPriority.NORMAL : priority;
            this.receiveCanceled = receiveCanceled;
            this.type = type;
            this.action = action;
            this.owner = owner;
            this.order = order;
            this.rejected = guessed ? ConcurrentHashMap.newKeySet() : null;
        }
    }

    private final String name;
    private final List<Listener> listeners = new ArrayList<>();
    private final Map<Class<?>, Listener[]> cache = new ConcurrentHashMap<>();
    private long counter;

    public EventBus(String name) {
        this.name = name;
    }

    public String name() {
        return name;
    }

    @Override
    public String toString() {
        return "EventBus[" + name + ", " + listeners.size() + " listeners]";
    }

    /** Number of listeners registered, for hosts and tests. */
    public synchronized int listenerCount() {
        return listeners.size();
    }

    private synchronized void add(Listener listener) {
        listeners.add(listener);
        cache.clear();
    }

    @Override
    public void register(Object target) {
        boolean isClass = target instanceof Class<?>;
        Class<?> type = isClass ? (Class<?>) target : target.getClass();
        List<Method> found = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(method.getModifiers()) == isClass) {
                    found.add(method);
                }
            }
            if (isClass) {
                break;
            }
        }
        for (Method method : found) {
            Class<?>[] params = method.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                throw new IllegalArgumentException("Method " + method + " has @SubscribeEvent but does not take exactly one Event");
            }
            SubscribeEvent info = method.getAnnotation(SubscribeEvent.class);
            method.setAccessible(true);
            Object receiver = isClass ? null : target;
            Consumer<Event> action = event -> {
                try {
                    method.invoke(receiver, event);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException r) {
                        throw r;
                    }
                    if (cause instanceof Error err) {
                        throw err;
                    }
                    throw new RuntimeException(cause);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            };
            add(new Listener(info.priority(), info.receiveCanceled(), params[0], action, target, counter++, false));
        }
    }

    @Override
    public synchronized void unregister(Object target) {
        listeners.removeIf(l -> l.owner == target);
        cache.clear();
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> listener) {
        addListener(EventPriority.NORMAL, false, listener);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, Consumer<T> listener) {
        addListener(priority, false, listener);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Consumer<T> listener) {
        Class<?> type;
        try {
            type = TypeResolver.resolveRawArgument(Consumer.class, listener.getClass());
        } catch (RuntimeException e) {
            type = TypeResolver.Unknown.class;
        }
        boolean guessed = type == null || type == TypeResolver.Unknown.class || !Event.class.isAssignableFrom(type);
        addRaw(priority, receiveCanceled, guessed ? Event.class : type, listener, guessed);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType,
                                              Consumer<T> listener) {
        addRaw(priority, receiveCanceled, eventType, listener, false);
    }

    @SuppressWarnings("unchecked")
    private void addRaw(EventPriority priority, boolean receiveCanceled, Class<?> type, Consumer<?> listener, boolean guessed) {
        add(new Listener(priority, receiveCanceled, type, (Consumer<Event>) listener, listener, counter++, guessed));
    }

    private Listener[] listenersFor(Class<?> eventClass) {
        Listener[] found = cache.get(eventClass);
        if (found == null) {
            List<Listener> matching = new ArrayList<>();
            synchronized (this) {
                for (Listener l : listeners) {
                    if (l.type.isAssignableFrom(eventClass)) {
                        matching.add(l);
                    }
                }
            }
            matching.sort((a, b) -> a.priority != b.priority ? a.priority.compareTo(b.priority) : Long.compare(a.order, b.order));
            found = matching.toArray(new Listener[0]);
            cache.put(eventClass, found);
        }
        return found;
    }

    @Override
    public boolean post(Event event) {
        Class<?> eventClass = event.getClass();
        EventPriority before = event.getPhase();
        try {
            for (Listener l : listenersFor(eventClass)) {
                if (event.isCanceled() && !l.receiveCanceled) {
                    continue;
                }
                if (l.rejected != null && l.rejected.contains(eventClass)) {
                    continue;
                }
                event.setPhase(l.priority);
                if (l.rejected == null) {
                    l.action.accept(event);
                } else {
                    try {
                        l.action.accept(event);
                    } catch (ClassCastException e) {
                        // A listener whose event type typetools could not read: the lambda's own cast
                        // rejected this event class, so it is not one of its events.
                        StackTraceElement[] trace = e.getStackTrace();
                        String lambda = l.action.getClass().getName();
                        int slash = lambda.indexOf('/');
                        String prefix = slash < 0 ? lambda : lambda.substring(0, slash);
                        // Lambda proxy frames are hidden from traces, so the cast shows at this call.
                        if (trace.length > 0 && (trace[0].getClassName().startsWith(prefix)
                                || trace[0].getClassName().equals(EventBus.class.getName()))) {
                            l.rejected.add(eventClass);
                        } else {
                            throw e;
                        }
                    }
                }
            }
        } finally {
            event.setPhase(before);
        }
        return event.isCanceled();
    }

    /** Listener event types, for hosts and tests. */
    public synchronized List<Class<?>> listenedTypes() {
        List<Class<?>> out = new ArrayList<>();
        for (Listener l : listeners) {
            out.add(l.type);
        }
        return Collections.unmodifiableList(out);
    }
}
