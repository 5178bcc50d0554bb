package com.xk72.charles.gui.find;

import java.util.List;

public interface SearchCallback
{

void start(FindOptions options);

void finish();

/**
 * @see #finish()
 */
boolean isIdle();

/**
 * Must be called once per unit of work before endPhases.
 */
void beginPhase();

void addHits(List<ModelNodeHit> hits);

/**
 * Called when all search phases have been initiated, and a callback should follow.<br>
 * <br>
 * @see #beginPhase()
 * @see #addHits(List)
 * @see #finish()
 */
void endPhases();

}
