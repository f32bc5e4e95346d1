package com.brinofen.langyi.ui;

/**
 * Names the log tag of the launcher's page events (LauncherUI).
 */
public class EnterpriseFragment {
}
