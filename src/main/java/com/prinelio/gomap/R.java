package com.prinelio.gomap;

public final class R {
}
