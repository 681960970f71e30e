/*
 * Holds a presenter's model and view; subclasses fill these fields in directly.
 */
package com.torsatro.qcfx.sdk.mvp;

public class BasePresenter<M, V> {
    public M model;
    public V view;
}
