/*
 * Declares an empty class with no fields or methods.
 */
package com.tortero.utils;

public class GetCityInfo {
}
