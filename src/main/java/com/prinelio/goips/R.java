package com.prinelio.goips;

public final class R {
}
