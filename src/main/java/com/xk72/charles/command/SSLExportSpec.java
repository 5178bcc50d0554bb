/*
 * Holds the details of one SSL certificate export: a name, an export type from SSLCommand and an
 * optional password. The two-argument constructor leaves the password null, and the fields are set
 * only in the constructors.
 */
package com.xk72.charles.command;

/**
 * Details for an SSL certificate export
 */
final class SSLExportSpec  {
	private String name;
	private SSLCommand.SSLExportType exportType;
	private String password;

	SSLExportSpec(String name, SSLCommand.SSLExportType exportType) {
		this.name = name;
		this.exportType = exportType;
	}

	SSLExportSpec(String name, SSLCommand.SSLExportType exportType, String password) {
		this.name = name;
		this.exportType = exportType;
		this.password = password;
	}

	public final String getName() {
		return name;
	}

	public final SSLCommand.SSLExportType getExportType() {
		return exportType;
	}

	public final String getPassword() {
		return password;
	}
}
