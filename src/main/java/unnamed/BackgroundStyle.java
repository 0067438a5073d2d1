package unnamed;

/** Stil für die Darstellung eines Hintergrundbildes. */
public enum BackgroundStyle
{
	/** Anfangend links oben. */
	LEFT,
	/** Zentriert. */
	CENTERED,
	/** In volle Größe anzeigen. */
	SCALED,
	/** Wiederholend. */
	REPEAT;
}
