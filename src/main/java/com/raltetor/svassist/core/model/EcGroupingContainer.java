package com.raltetor.svassist.core.model; public class EcGroupingContainer {}
