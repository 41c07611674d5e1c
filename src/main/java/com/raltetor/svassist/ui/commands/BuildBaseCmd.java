/*
 * Empty abstract layer between the build commands and EcBaseBuildCmd.
 */
package com.raltetor.svassist.ui.commands;

public abstract class BuildBaseCmd extends EcBaseBuildCmd
{
}
