package com.raltetor.svassist.core.project;

public class EcVirtualFoldersManager {
}
