/*
 * A straight line in point-slope form, evaluated at any x.
 */
package com.drateto.finance.chart.data;

public class Line {
	private Point point;
	private double slope = 0;
	
	public Line(Point p, double m){
		point = p;
		slope = m;
	}
	
	public Line(Point p1, Point p2){
		point = p1;
		// Slope is the change in y over the change in x between the two points.
		slope = (p1.y - p2.y) / (p1.x - p2.x);
	}
	
	public double calculateY(double x){
		// With no anchor point the line evaluates to 0.
		if (point == null) return 0;
		return point.y + (x - point.x) * slope;
	}
	
	public Point getPoint(){
		return point;
	}
	
	public double getSlope(){
		return slope;
	}
	
	public void setPoint(Point value){
		point = value;
	}
	
	public void setSlope(double value){
		slope = value;
	}

}
