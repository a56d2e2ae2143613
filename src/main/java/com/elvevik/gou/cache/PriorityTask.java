/*
 * A FutureTask carrying a priority, an optional type string and a global creation sequence number.
 * Ordering puts higher priority first and, on a tie, the earlier-created task first. TaskExecutor
 * uses the type for cancelling, re-prioritising and de-duplicating tasks, and getPoolType chooses
 * which pool runs the task.
 */
package com.elvevik.gou.cache;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicLong;

public abstract class PriorityTask<V> extends FutureTask<V> implements Comparable {
    /**
     * Shared by all subclasses, so order values are unique across every PriorityTask created.
     */
    private static final AtomicLong sequence = new AtomicLong(0);
    private String name;
    private String type;
    private int priority = 0;
    private long order;

    public PriorityTask(String name, String type, Callable<V> callable) {
        super(callable);
        this.name = name;
        this.type = type;
        this.order = sequence.getAndIncrement();
    }

    public PriorityTask(String name, Callable<V> callable) {
        this(name, null, callable);
    }

    public int comparePriority(Runnable task2) {
        int compare = -1;
        if (task2 instanceof PriorityTask) {
            PriorityTask<V> p_task = (PriorityTask<V>) task2;
            // Example: this task at priority 5 and the other at 2 gives 2 - 5 = -3, so this task
            // sorts first. A non-PriorityTask argument yields -1.
            compare = p_task.getPriority() - getPriority();
            if (compare == 0) {
                compare = (int) (order - p_task.order);
            }
        }
        return compare;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getType() {
        return this.type;
    }

    @Override
    public int compareTo(Object another) {
        return comparePriority((Runnable) another);
    }

    public int getPriority() {
        return priority;
    }

    public long getOrder() {
        return order;
    }

    /**
     * Equal only when the other task's type is non-null, non-empty and the same as this task's
     * type. Untyped tasks are never equal, not even to themselves.
     */
    @Override
    public boolean equals(Object obj) {
        boolean equ = false;
        if (obj instanceof PriorityTask) {
            PriorityTask o = (PriorityTask) obj;
            if (o.getType() != null && !o.getType().equals("")) {
                equ = o.getType().equals(type);
            }
        }
        return equ;
    }

    public abstract int getPoolType();

}
