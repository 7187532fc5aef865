/*
 * Each ImageStreamLoader request becomes a fetcher that opens the model's stream when Glide asks
 * for the data and closes it again in cleanup. Width and height are not used, so every size of one
 * model reads the same stream, and getId hands on the model's id as the key under which Glide
 * caches the image.
 */
package com.valrevio.common.glide;

import android.content.Context;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.StreamModelLoader;

import java.io.IOException;
import java.io.InputStream;

/**
 * Glide loader factory for ImageStreamLoader models: the data is the stream the model opens.
 */
public class InputStreamFactory implements ModelLoaderFactory<ImageStreamLoader, InputStream> {

    @Override
    public ModelLoader<ImageStreamLoader, InputStream> build(Context context, GenericLoaderFactory factories) {
        return new StreamModelLoader<ImageStreamLoader>() {
            @Override
            public DataFetcher<InputStream> getResourceFetcher(final ImageStreamLoader model, int width, int height) {
                return new DataFetcher<InputStream>() {
                    // Set by loadData and read by cleanup, so each fetcher closes only the stream
                    // it opened; it stays null when openStream threw, and cleanup then does
                    // nothing.
                    private InputStream stream;

                    @Override
                    public InputStream loadData(Priority priority) throws Exception {
                        stream = model.openStream();
                        return stream;
                    }

                    @Override
                    public void cleanup() {
                        if (stream != null) {
                            try {
                                // A failure to close is dropped, so cleanup never throws.
                                stream.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }

                    @Override
                    public String getId() {
                        return model.getId();
                    }

                    @Override
                    public void cancel() {
                    }
                };
            }
        };
    }

    /**
     * The factory keeps no state of its own, so there is nothing to release.
     */
    @Override
    public void teardown() {
    }
}
