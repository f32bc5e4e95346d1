package com.brinofen.langyi.model.nat;

import com.brinofen.langyi.model.Document;

/**
 * A system notice for the listeners of the core service (e.g. a new client version).
 */
public class SysPacket extends Document {
}
