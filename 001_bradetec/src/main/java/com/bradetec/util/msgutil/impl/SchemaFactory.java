package com.bradetec.util.msgutil.impl;

import com.bradetec.util.msgutil.ConverterException;

/**
 * Creates the schema a converter writes with.
 */
public final class SchemaFactory {
	private SchemaFactory() {
	}

	public static Schema newSchema() {
		return new SchemaV2Impl();
	}

	/**
	 * Picks the schema whose namespace URI equals the given one; any other URI is refused.
	 */
	public static Schema newSchema(String uri) throws ConverterException {
		Schema[] schemas = { new SchemaV1Impl(), new SchemaV2Impl(), new SchemaEsbmsgImpl() };
		for (int i = 0; i < schemas.length; i++) {
			if (schemas[i].getNamespace().equals(uri)) {
				return schemas[i];
			}
		}
		throw new ConverterException("No schema has the URI " + uri, null);
	}
}
