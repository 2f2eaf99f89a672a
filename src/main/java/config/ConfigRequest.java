package config;

import android.content.Context;

import java.io.File;
import java.util.List;

import loader.VersionRequestLoader;
import util.DebugConfig;
import versionconfig.ConfigVersionLoader;

/**
 * One request for a config (e.g. the theme list), queued on {@link TaskQueue}: when asked to
 * refresh (or when there is no downloaded copy yet) it first asks the server whether a newer
 * config exists and downloads it, then reads the config in use and hands it to the callback.
 */
public class ConfigRequest {

    private final String tag;
    private final ConfigLoader parser;
    private final ConfigVersionLoader versionConfig;
    private final VersionRequestLoader loader;
    private final boolean forceRefresh;
    private final ConfigCallback callback;

    private ConfigRequest(Builder builder) {
        this.tag = builder.tag;
        this.parser = builder.parser;
        this.versionConfig = builder.versionConfig;
        this.loader = builder.loader;
        this.forceRefresh = builder.forceRefresh;
        this.callback = builder.callback;
    }

    public String getTag() {
        return tag;
    }

    /** Does the work; blocks, so {@link TaskQueue} runs it off the UI thread. */
    ConfigResult execute(Context context) {
        boolean testServer = DebugConfig.USE_TEST_SERVER;
        try {
            if (loader != null && (forceRefresh || !new File(parser.getSkinUrl(testServer)).isFile())) {
                update(context, testServer);
            }
            List data = parser.load(context, testServer);
            return new ConfigResult(ConfigResult.CODE_SUCCESS, data);
        } catch (Exception e) {
            DebugConfig.logError("ConfigRequest", e);
            return new ConfigResult(ConfigResult.CODE_FAILED, null);
        }
    }

    private void update(Context context, boolean testServer) {
        if (versionConfig == null) {
            parser.download(loader, testServer);
            return;
        }
        byte[] remote = versionConfig.loadRemote(loader, testServer);
        int remoteVersion = ConfigVersionLoader.parseVersion(remote);
        int localVersion = versionConfig.getLocalVersion(context, testServer);
        ConfigLoader.log("config version: server " + remoteVersion + ", local " + localVersion);
        if (remoteVersion > localVersion && parser.download(loader, testServer)) {
            versionConfig.saveLocal(remote, testServer);
        }
    }

    void deliver(ConfigResult result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }

    /** Builds a {@link ConfigRequest}; the parser is required. */
    public static class Builder {
        private String tag;
        private ConfigLoader parser;
        private ConfigVersionLoader versionConfig;
        private VersionRequestLoader loader;
        private boolean forceRefresh;
        private ConfigCallback callback;

        /** Requests with the same tag can be cancelled together ({@link TaskQueue#cancelByTag}). */
        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setParser(ConfigLoader parser) {
            this.parser = parser;
            return this;
        }

        public Builder setVersionConfig(ConfigVersionLoader versionConfig) {
            this.versionConfig = versionConfig;
            return this;
        }

        /** Fetches from the server; without one the request only reads local and shipped copies. */
        public Builder setLoader(VersionRequestLoader loader) {
            this.loader = loader;
            return this;
        }

        /** True asks the server for a newer config even when a downloaded copy exists. */
        public Builder setForceRefresh(boolean forceRefresh) {
            this.forceRefresh = forceRefresh;
            return this;
        }

        public Builder setCallback(ConfigCallback callback) {
            this.callback = callback;
            return this;
        }

        public ConfigRequest build() {
            if (parser == null) {
                throw new IllegalStateException("A config request needs a parser");
            }
            return new ConfigRequest(this);
        }
    }
}
