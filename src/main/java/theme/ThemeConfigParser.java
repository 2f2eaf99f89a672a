/*
 * Supplies ConfigLoader with the theme configuration's relative file name, remote address and skin
 * file path, each chosen by a test-server flag, and parses the XML into a list of ThemeCategory
 * objects. parseStream walks pull-parser events in document order: a themes tag can set the server
 * base, each group tag starts a category that becomes current, and picture and gradient tags build
 * themes added to the current category. After parsing, custom themes from the theme manager's
 * factory are inserted at the front of the last category.
 */
package theme;

import android.util.Xml;

import registry.ThemeRegistry;

import com.prisario.music.model.theme.GradientColorTheme;
import com.prisario.music.model.theme.PictureColorTheme;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import util.DebugConfig;
import util.FileNameUtils;

import skin.ThemeManager;

import config.ConfigLoader;

import app.theme.ThemeCategory;
import app.theme.ThemePreferenceFactory;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.config.ColorUtils;

public class ThemeConfigParser extends ConfigLoader {
    static {
        // Runs once when the class loads, copying DebugConfig.DEBUG into the registry's debug
        // flag.
        ThemeRegistry.getInstance().setDebug(DebugConfig.DEBUG);
    }

    @Override
    protected String getFileName() {
        return "skin/theme_config.xml";
    }

    @Override
    protected String getRemoteUrl(boolean testServer) {
        if (testServer) {
            return "http://203.0.113.10:8092/file/res/theme/theme_config.xml";
        }
        return "https://res.example/theme/theme_config.xml";
    }

    @Override
    protected String getSkinUrl(boolean testServer) {
        if (testServer) {
            // The test copy lives in a Test/ folder under the same base path.
            return FileNameUtils.getBasePath() + "Test/" + "Skins/theme_config.xml";
        }
        return FileNameUtils.getBasePath() + "Skins/theme_config.xml";
    }

    @Override
    protected List parseStream(InputStream inputStream) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(inputStream, "UTF-8");
        int eventType = parser.getEventType();
        ThemeCategory category = null;
        List themeCategories = new ArrayList();
        // Base prefix for picture names; the test-server flag swaps in the test address.
        String serverAddress = "https://res.example/theme/";
        if (DebugConfig.USE_TEST_SERVER) {
            serverAddress = "http://203.0.113.10:8092/file/res/theme/";
        }
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                if ("themes".equals(parser.getName())) {
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        // A server attribute replaces the base only outside test mode, and only
                        // pictures parsed after it see the new value.
                        if ("server".equals(parser.getAttributeName(i)) && !DebugConfig.USE_TEST_SERVER) {
                            serverAddress = parser.getAttributeValue(i);
                        }
                    }
                } else if ("group".equals(parser.getName())) {
                    String categoryName = parser.getAttributeValue(null, "name");
                    category = new ThemeCategory();
                    category.setName(categoryName);
                    // Only a group named Local starts selected and only one named Image starts
                    // enabled.
                    category.setSelected("Local".equals(categoryName));
                    category.setEnabled("Image".equals(categoryName));
                    themeCategories.add(category);
                } else if ("picture".equals(parser.getName())) {
                    PictureColorTheme picture = new PictureColorTheme();
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        String attributeName = parser.getAttributeName(i);
                        String attributeValue = parser.getAttributeValue(i);
                        // url stores the path as given while name is prefixed with the server
                        // base, so name a.jpg becomes base plus a.jpg; if both appear, the later
                        // attribute wins.
                        if ("url".equals(attributeName)) {
                            picture.setImagePath(attributeValue);
                        } else if ("themeColor".equals(attributeName)) {
                            // An unparsable colour falls back to a fixed default, and the source
                            // colour starts as a copy of the theme colour.
                            picture.setThemeColor(ColorUtils.parseColor(attributeValue, -15806465));
                            picture.setSourceColor(picture.getThemeColor());
                        } else if ("name".equals(attributeName)) {
                            picture.setImagePath(serverAddress + attributeValue);
                        }
                    }
                    // Every picture gets the same fixed mask colour.
                    picture.setMaskColor(855638016);
                    // A picture before any group has no category and is discarded.
                    if (category != null) {
                        category.addTheme(picture);
                    }
                } else if ("gradient".equals(parser.getName())) {
                    GradientColorTheme gradientColorTheme = new GradientColorTheme();
                    int i = 0;
                    while (i < parser.getAttributeCount()) {
                        String attributeName = parser.getAttributeName(i);
                        String attributeValue = parser.getAttributeValue(i);
                        // topColor fills the end colour and bottomColor the start colour; a parse
                        // yielding 0 leaves the field untouched.
                        if ("topColor".equals(attributeName)) {
                            int parseColor = ColorUtils.parseColor(attributeValue, 0);
                            if (parseColor != 0) {
                                gradientColorTheme.setEndColor(parseColor);
                            }
                        } else if ("themeColor".equals(attributeName)) {
                            gradientColorTheme.setThemeColor(ColorUtils.parseColor(attributeValue, -15806465));
                            gradientColorTheme.setSourceColor(gradientColorTheme.getThemeColor());
                        } else if ("bottomColor".equals(attributeName)) {
                            int parseColor = ColorUtils.parseColor(attributeValue, 0);
                            if (parseColor != 0) {
                                gradientColorTheme.setStartColor(parseColor);
                            }
                        } else if ("centerColor".equals(attributeName)) {
                            gradientColorTheme.setMiddleColor(ColorUtils.parseColor(attributeValue, 0));
                        }
                        i++;
                    }
                    // A gradient is kept only inside a group and only with non-zero start and end
                    // colours; centerColor is optional.
                    if (!(category == null || gradientColorTheme.getEndColor() == 0 || gradientColorTheme.getStartColor() == 0)) {
                        category.addTheme(gradientColorTheme);
                    }
                }
            }
            eventType = parser.next();
        }
        ThemePreferenceFactory factory = (ThemePreferenceFactory) ThemeManager.getInstance().getThemeFactory();
        try {
            List customThemes = factory.loadCustomThemes();
            // Custom themes go to the front of the last category, whose position is set to their
            // count; with three custom themes the parsed ones start at index 3.
            if (!customThemes.isEmpty()) {
                ThemeCategory localCategory = (ThemeCategory) themeCategories.get(themeCategories.size() - 1);
                localCategory.setPosition(customThemes.size());
                localCategory.getThemes().addAll(0, customThemes);
            }
        } catch (Exception e) {
            // Failures here, including an empty category list, are logged and the parsed
            // categories are still returned.
            DebugConfig.logError("ThemeConfigHandler", e);
        }
        return themeCategories;
    }
}
