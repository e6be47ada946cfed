/*
 * Part of the Firebase Storage stand-in (not served here): a Glide module, named in the manifest
 * as a library's is, that answers the stand-in's download URLs from the bytes it keeps and fails
 * for a path it does not hold, as the service would.
 */
package com.google.firebase.storage;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Priority;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.module.GlideModule;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class StorageGlideModule implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        registry.prepend(GlideUrl.class, InputStream.class, new ModelLoaderFactory<GlideUrl, InputStream>() {
            @Override
            public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory multiFactory) {
                return new StoredFileLoader();
            }

            @Override
            public void teardown() {
            }
        });
    }

    private static class StoredFileLoader implements ModelLoader<GlideUrl, InputStream> {

        @Override
        public LoadData<InputStream> buildLoadData(GlideUrl url, int width, int height, Options options) {
            return new LoadData<>(url, new StoredFileFetcher(Uri.parse(url.toStringUrl()).getLastPathSegment()));
        }

        @Override
        public boolean handles(GlideUrl url) {
            return url.toStringUrl().startsWith(FirebaseStorage.DOWNLOAD_URL);
        }
    }

    private static class StoredFileFetcher implements DataFetcher<InputStream> {

        private final String path;

        StoredFileFetcher(String path) {
            this.path = path;
        }

        @Override
        public void loadData(Priority priority, DataCallback<? super InputStream> callback) {
            byte[] bytes = FirebaseStorage.getInstance().files.get(path);
            if (bytes == null) callback.onLoadFailed(new FileNotFoundException("Object does not exist at location: " + path));
            else callback.onDataReady(new ByteArrayInputStream(bytes));
        }

        @Override
        public void cleanup() {
        }

        @Override
        public void cancel() {
        }

        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @Override
        public DataSource getDataSource() {
            return DataSource.REMOTE;
        }
    }
}
