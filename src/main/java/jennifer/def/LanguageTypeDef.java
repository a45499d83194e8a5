package jennifer.def;

import jennifer.annotaion.ClientDef;
import jennifer.util.FieldNameMap;

/**
 * Agent languages, with the codes of Perspective.Platform: java 1, net 2, php 3.
 */
@ClientDef
public class LanguageTypeDef {
	public static final byte JAVA = 1;
	public static final byte NET = 2;
	public static final byte PHP = 3;

	public static FieldNameMap names = FieldNameMap.toMap(LanguageTypeDef.class);
}
