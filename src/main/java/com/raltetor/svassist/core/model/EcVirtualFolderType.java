package com.raltetor.svassist.core.model; public enum EcVirtualFolderType {SOURCE, TEMPLATE_Project}
