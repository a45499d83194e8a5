package com.draredor.view.adapter;

/**
 * Implemented by event and X-View adapters in extension jars. AdapterWorker calls on() from its
 * own thread with each batch of models.
 */
public interface JenniferAdapter {
	void on(JenniferModel[] models);
}
