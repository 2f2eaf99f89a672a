/*
 * Points ConfigVersionLoader at the theme configuration version resource: a relative file name, a
 * remote address chosen by the test-server flag, and a file under the base path, inside a Test/
 * folder for the test server.
 */
package theme;

import util.FileNameUtils;

import versionconfig.ConfigVersionLoader;

public class ThemeVersionConfig extends ConfigVersionLoader {
    @Override
    protected String getFileName() {
        return "skin/theme_config_version.json";
    }

    @Override
    protected String getRemoteUrl(boolean testServer) {
        if (testServer) {
            return "http://203.0.113.10:8092/file/res/theme/theme_config_version.xml";
        }
        return "https://res.example/theme/theme_config_version.xml";
    }

    @Override
    protected String getSkinUrl(boolean testServer) {
        if (testServer) {
            return FileNameUtils.getBasePath() + "Test/" + "Skins/theme_config_version.xml";
        }
        return FileNameUtils.getBasePath() + "Skins/theme_config_version.xml";
    }
}
