package com.elritec.melody.toolbox;

/**
 * Permet d'initialiser des valeurs de variables utilisées par plusieurs classes de l'apppliation Melody
 */

public class config {

    /**
     * Unique thésaurus de géographie à utiliser
     */
    public final static String THESAURUS_GEO = "GEO";
    /**
     * Unique thésaurus de thématiques à utiliser
     */
    public final static String THESAURUS_THEM = "THEME";
    /**
     * Code SRP de Melody
     */
    public final static String PRESSTITLE_CODE = "ML";
}
