package com.brinofen.langyi.core.parser;

import com.brinofen.langyi.core.parser.json.JSONParserImpl;

/**
 * @description 解析工厂类
 */
public class ParserManager {

    private static ParserManager instance; // 单例对象

    private Parser remoteXmlParser = null;
    private Parser remoteJSONParser = null;
    private Parser remoteRestParser = null;

    /**
     * private construtor
     */
    private ParserManager() {

    }

    /**
     * @return
     */
    public static ParserManager getInstance() {
        if (instance == null) {
            // The single instance is created on the first call and reused afterwards.
            instance = new ParserManager();
        }
        return instance;
    }

    /**
     * Returns the parser for the given work mode, or null if no parser handles it.
     *
     * @param workMode
     * @return
     */
    public Parser getAdapterParser(int workMode) {

        Parser parser = null;

        // Each parser is created on first use and then shared by every work mode in its group, so
        // an implementation must not keep per-call state.
        if (workMode == 4 || workMode == 6 || workMode == 12 || workMode == 16
                || workMode == 17 || workMode == 18) {
            if (remoteXmlParser == null) {
                remoteXmlParser = new ContactParserImpl();

            }
            parser = remoteXmlParser;
        } else if (workMode == 0 || workMode == 3 || workMode == 5 || workMode == 19 || workMode == 8 || workMode == 9
                || workMode == 10 || workMode == 14 || workMode == 20 || workMode == 21 || workMode == 22 || workMode == 15) {
            if (remoteJSONParser == null) {
                remoteJSONParser = new JSONParserImpl();
            }
            parser = remoteJSONParser;
        } else if (workMode == 7) {
            if (remoteRestParser == null) {
                remoteRestParser = new RestParserImpl();
            }
            parser = remoteRestParser;
        }
        // Unlisted modes, for example 1, 2, 11 and 13, return null, and callers must check for it.
        return parser;
    }

}
