/* Stand-in for the Skobbler SDK's SKRouteJsonAnswer: a server route answer, only a parameter type here. */
package com.skobbler.ngx.routing;

public class SKRouteJsonAnswer {
}
