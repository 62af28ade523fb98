package com.draveto.picturegrid.artframe.collageview;

/**
 * The per-photo record the editor keeps in step with its photos (moved along when they are
 * swapped or raised). No job reads anything from it, so it holds nothing yet.
 */
public class Parameter {
}
