package com.draredor.view.adapter;

/**
 * Common type of the models handed to adapters (JenniferEvent, JenniferTransaction).
 */
public interface JenniferModel {
}
