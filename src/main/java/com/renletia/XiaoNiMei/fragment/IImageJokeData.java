/*
 * Empty interface with no methods, declared in the fragment package.
 */
package com.renletia.XiaoNiMei.fragment;

public interface IImageJokeData {
}
