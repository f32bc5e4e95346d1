package com.brinofen.langyi.core.parser.json;

import com.brinofen.langyi.core.parser.AbstractParserImpl;

/**
 * Base of the JSON reply parsers; the model for each request key comes from AbstractParserImpl.
 */
public abstract class AbstractParserJSONImpl extends AbstractParserImpl {
}
