package com.drateto.function.classical;

/**
 * Host of the classical diagrams: turns the screen when the diagram asks for landscape.
 */
public interface IDiagramV1EventListener {
    void setRequestedOrientation(int requestedOrientation);
}
